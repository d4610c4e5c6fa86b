package com.rendanix.ai.net.connectivity

/** One parsed host entry to race: where to connect and how it ranks. */
data class Candidate(
    val raw: String,
    val host: String,
    val port: Int,
    /** The base URL for this candidate. */
    val baseUrl: String,
    /** Loopback, private, link-local, ULA or `.local`: ranked as LAN. */
    val isLocal: Boolean,
) {
    val isIpv6: Boolean get() = host.contains(':')

    val label: String get() = if (isLocal) "LAN" else "remote"
}
