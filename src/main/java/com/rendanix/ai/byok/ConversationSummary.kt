package com.rendanix.ai.byok

/** A lightweight conversation descriptor. */
data class ConversationSummary(
    val id: String,
    val title: String,
    val updatedAt: Long,
)
