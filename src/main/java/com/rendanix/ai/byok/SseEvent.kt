package com.rendanix.ai.byok

/** One server-sent event frame: its declared event type (or null) and data. */
internal data class SseEvent(val event: String?, val data: String)
