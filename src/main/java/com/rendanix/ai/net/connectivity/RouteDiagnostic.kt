package com.rendanix.ai.net.connectivity

/** The ordered diagnostic steps for one endpoint. */
data class RouteDiagnostic(
    val endpoint: String,
    val steps: List<DiagnosticStep>,
)
