package com.rendanix.ai.ui.shell

import com.rendanix.ai.byok.Conversation
import com.rendanix.ai.byok.ConversationSummary
import com.rendanix.ai.byok.ModelRef

/**
 * Chat screen state. [selectedModel] null means automatic routing; [consentPending] holds the
 * prompt parked until the user allows models of unknown price.
 */
data class ChatUiState(
    val conversations: List<ConversationSummary> = emptyList(),
    val current: Conversation? = null,
    val streaming: Boolean = false,
    val selectedModel: ModelRef? = null,
    val consentPending: String? = null,
)
