/*
 * Keeps one raw host per fingerprint in a concurrent map, which is lost when the process ends.
 */
package com.rendanix.ai.net.connectivity

/** In-memory EndpointMemory; entries last for the process lifetime. */
class InMemoryEndpointMemory : EndpointMemory {
    private val map = java.util.concurrent.ConcurrentHashMap<String, String>()
    /**
     * Normalising keys makes "AB:CD" and "abcd" hit the same entry.
     */
    private fun normalizeFingerprint(fp: String): String = fp.lowercase().replace(":", "")
    override fun get(fingerprint: String): String? = map[normalizeFingerprint(fingerprint)]
    override fun put(fingerprint: String, rawHost: String) {
        map[normalizeFingerprint(fingerprint)] = rawHost
    }
    override fun clear(fingerprint: String) {
        map.remove(normalizeFingerprint(fingerprint))
    }
}
