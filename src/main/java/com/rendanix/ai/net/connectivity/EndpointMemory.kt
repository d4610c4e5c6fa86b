package com.rendanix.ai.net.connectivity

/** Remembers, per pinned fingerprint, the raw host entry that last connected. */
interface EndpointMemory {
    fun get(fingerprint: String): String?
    fun put(fingerprint: String, rawHost: String)
    fun clear(fingerprint: String)
}
