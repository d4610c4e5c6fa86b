/*
 * Suspending ping of a base URL, given a fingerprint and timeoutMs, that returns PingInfo.
 */
package com.rendanix.ai.net.connectivity

interface PingProbe {
    suspend fun ping(baseUrl: String, fingerprint: String, timeoutMs: Long): PingInfo
}
