package com.rendanix.ai.byok

/** One decoded unit of a streamed chat-completion response. */
sealed interface ChatChunk {
    data class Delta(val text: String) : ChatChunk
    data class Finish(val reason: String) : ChatChunk
    /**
     * code is null when no usable code or positive status was sent.
     */
    data class Error(val message: String, val code: Int?) : ChatChunk
    data object Done : ChatChunk
}
