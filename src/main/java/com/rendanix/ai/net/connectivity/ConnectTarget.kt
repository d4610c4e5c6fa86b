package com.rendanix.ai.net.connectivity

/**
 * The machine-readable view of a discovered gateway: the ordered list of candidate URLs
 * (most-preferred first) plus the fingerprint to pin.
 */
interface ConnectTarget {
    /** Ordered candidate URLs, most-preferred first. */
    val hosts: List<String>

    /** Fingerprint to pin. */
    val fingerprint: String
}
