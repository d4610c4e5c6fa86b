package com.rendanix.ai.net.connectivity

/** One step of a route's diagnostics, e.g. "ping" failed with "Connection refused". */
data class DiagnosticStep(
    val name: String,
    val ok: Boolean,
    val detail: String,
)
