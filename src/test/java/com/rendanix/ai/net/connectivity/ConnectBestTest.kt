/*
 * Tests connectBest and its helpers. parseHosts splits raw entries into candidates, unsupported
 * schemes and invalid ones, and rankCandidates orders and caps them. connectBest races probes with
 * staggered starts and a per-attempt timeout, then records a report per candidate and remembers
 * the winner. The fake probes suspend on runTest's virtual clock, so every asserted time is in
 * virtual milliseconds.
 */
package com.rendanix.ai.net.connectivity

import com.rendanix.ai.net.connectivity.AttemptReport.Outcome
import java.net.ConnectException
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Host parsing, ranking, the staggered race and the per-attempt deadline of [connectBest]. Under
 * Robolectric: runTest outside it would initialise android.os.Build outside the sandbox.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectBestTest {
    private val fp = "AB:CD"

    /** Options on the test's virtual clock, with [probe] answering per base URL. */
    private fun TestScope.options(memory: EndpointMemory? = null, clock: (() -> Long)? = null, probe: suspend (String) -> PingInfo) =
        ConnectOptions(
            memory = memory,
            probe = object : PingProbe {
                // The fake ignores fingerprint and timeout; only the base URL decides its
                // behaviour.
                override suspend fun ping(baseUrl: String, fingerprint: String, timeoutMs: Long) = probe(baseUrl)
            },
            clockMs = clock ?: { testScheduler.currentTime },
        )

    private fun target(vararg hosts: String) = SimpleConnectTarget(hosts.toList(), fp)

    @Test
    fun `parses bare, https and IPv6 entries, rejects the rest and keeps the first 16`() {
        val parsed = parseHosts(
            listOf(
                " 192.168.1.5 ", "desk.example.com:9000", "https://[fd00::1]/x", "fe80::1", "http://10.0.0.1",
                "host:0", "bad host", "999.1.1.1", "[::1", "", "192.168.1.5:47821",
            ) + List(10) { "10.0.0.${it + 1}" },
        )
        // Bare hosts get port 47821 and an https URL without a port gets 443. The path is dropped
        // and a bare IPv6 address is bracketed.
        assertEquals(
            listOf("https://192.168.1.5:47821", "https://desk.example.com:9000", "https://[fd00::1]:443", "https://[fe80::1]:47821") +
                List(6) { "https://10.0.0.${it + 1}:47821" },
            parsed.candidates.map { it.baseUrl },
        )
        // Only the domain name is non-local; both IPv6 addresses count as local.
        assertEquals(listOf("desk.example.com:9000"), parsed.candidates.filter { !it.isLocal }.map { it.raw })
        assertEquals(listOf("http"), parsed.unsupported.map { it.scheme })
        // host:0 has a bad port, the space makes a bad host, 999 is no valid octet and [::1 lacks
        // its closing bracket.
        assertEquals(listOf("bad port", "bad host", "bad IP address", "missing ]"), parsed.invalid.map { it.reason })
    }

    @Test
    fun `ranks the last good host first, IPv6 last when unavailable, LAN before remote, capped`() {
        val c = parseHosts(listOf("[2001:db8::1]", "remote.example.com", "192.168.1.5", "10.0.0.2")).candidates
        assertEquals(
            listOf("10.0.0.2", "192.168.1.5", "remote.example.com", "[2001:db8::1]"),
            rankCandidates(c, "10.0.0.2", ConnectOptions(ipv6Available = false)).map { it.raw },
        )
        // Without preferLocal the input order stays, and maxCandidates 2 keeps the first two.
        assertEquals(
            listOf("[2001:db8::1]", "remote.example.com"),
            rankCandidates(c, null, ConnectOptions(preferLocal = false, maxCandidates = 2)).map { it.raw },
        )
    }

    @Test
    fun `staggers starts, starts the next at once on failure, first answer wins and is remembered`() = runTest {
        val memory = InMemoryEndpointMemory()
        val opts = options(memory) { url ->
            when {
                "10.0.0.1" in url -> awaitCancellation()
                "10.0.0.2" in url -> throw ConnectException("Connection refused")
                else -> { delay(100); PingInfo(1) }
            }
        }
        val result = connectBest(target("10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.4"), opts)
        assertEquals(
            listOf(Outcome.LOST to 0L, Outcome.FAILED to 250L, Outcome.WON to 250L, Outcome.NOT_STARTED to null),
            result.race.reports.map { it.outcome to it.startMs },
        )
        assertEquals("10.0.0.3" to 100L, result.endpoint!!.raw to result.endpoint!!.latencyMs)
        assertEquals(350L, result.race.totalMs)
        // The memory key is the fingerprint AB:CD lower-cased without colons.
        assertEquals("10.0.0.3", memory.get("abcd"))

        val again = connectBest(target("10.0.0.1", "10.0.0.2", "10.0.0.3"), opts)
        assertEquals(listOf(Outcome.WON to 0L), again.race.reports.take(1).map { it.outcome to it.startMs })
        assertEquals("10.0.0.3", again.race.reports[0].candidate.raw)
    }

    @Test
    fun `an attempt past connectTimeoutMs on the clock times out and hints say why nothing connected`() = runTest {
        val hanging = connectBest(target("10.0.0.1", "10.0.0.2"), options { awaitCancellation() })
        // Each attempt times out 3000 ms after its start; the second starts at 250, so the race
        // ends at 3250.
        assertEquals(listOf(Outcome.TIMED_OUT to 3000L, Outcome.TIMED_OUT to 3000L), hanging.race.reports.map { it.outcome to it.elapsedMs })
        assertEquals(3250L, hanging.race.totalMs)
        assertEquals("No host answered in time. Is the desktop on, and on a network this device reaches?", hanging.failureHint())

        // The probe answers, but the injected clock says 5 s passed: too late.
        var now = 0L
        // The probe moves the injected clock on 5000 ms before answering, so its answer lands past
        // the deadline.
        val late = connectBest(target("10.0.0.1"), options(clock = { now }) { now += 5000; PingInfo(1) })
        assertEquals(Outcome.TIMED_OUT, late.race.reports.single().outcome)
        assertNull(late.endpoint)

        // A handshake failure caused by a certificate error is reported as a fingerprint mismatch.
        val pinned = connectBest(target("10.0.0.1"), options { throw SSLHandshakeException("bad").apply { initCause(CertificateException()) } })
        assertEquals("The desktop's certificate does not match the fingerprint. Pair again.", pinned.failureHint())
        assertEquals("No usable host in the connection info.", connectBest(target("ftp://x"), options { PingInfo(1) }).failureHint())
    }
}
