package com.rendanix.ai.byok

/** One turn of a chat transcript. */
data class ChatTurn(val role: String, val content: String)
