package com.rendanix.ai.byok

/**
 * Piece of a chat streaming response: either the HTTP head (status code, headers and an
 * optional error body) or a content fragment.
 */
sealed interface StreamPiece {
    /** Response head; [errorBody] is optional. */
    data class Head(
        val code: Int,
        val headers: Map<String, String>,
        val errorBody: String? = null,
    ) : StreamPiece

    /** A content fragment. */
    data class Chunk(val text: String) : StreamPiece
}
