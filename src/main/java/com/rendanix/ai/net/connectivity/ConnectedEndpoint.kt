package com.rendanix.ai.net.connectivity

/** Result of a successful connect. */
data class ConnectedEndpoint(
    val raw: String,
    val host: String,
    val port: Int,
    /** The base URL for this endpoint. */
    val baseUrl: String,
    val label: String,
    val latencyMs: Long,
) {
    val isIpv6: Boolean get() = host.contains(':')

    /** host:port display, bracketed when IPv6. */
    val display: String get() = if (isIpv6) "[$host]:$port" else "$host:$port"
}
