/*
 * Connects through the RemoteClient that RemoteModule builds under Robolectric, against a
 * DesktopTestServer serving TLS on loopback. ConnectionInfo carries the candidate hosts and the
 * certificate fingerprint. The client races the candidates, pins the certificate, records each
 * attempt in lastResult, publishes its state, and streams desktop frames as events. The tests
 * cover a successful race and reconnect, and the NoRoute message for a wrong pin or unreachable
 * hosts.
 */
package com.rendanix.ai.remote

import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.net.connectivity.AttemptReport.Outcome
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Connecting through [RemoteClient] as RemoteModule builds it, against a local TLS desktop. */
@RunWith(RobolectricTestRunner::class)
class RemoteClientTest {
    private val desktop = DesktopTestServer()
    /**
     * Built from the Robolectric application context. Each test gets its own client.
     */
    private val client = RemoteModule.provideRemoteClient(ApplicationProvider.getApplicationContext())

    @After
    fun stop() = desktop.shutdown()

    @Test
    fun `races past a closed port to the desktop, tries it first next time and receives its frames`() = runBlocking {
        // closedPort binds an ephemeral port and closes it at once, so a connection there fails
        // quickly.
        val closed = "127.0.0.1:${closedPort()}"
        // The fingerprint pins case- and colon-insensitively.
        val info = ConnectionInfo(listOf(closed, desktop.host), DesktopTestServer.fingerprint.uppercase().chunked(2).joinToString(":"))
        val route = client.connect(info)
        assertEquals(desktop.host, route.raw)
        assertEquals(RemoteClient.State.Connected(route), client.state.value)
        // One report per candidate in list order: the closed port failed and the desktop won.
        assertEquals(listOf(Outcome.FAILED, Outcome.WON), client.lastResult.value!!.race.reports.map { it.outcome })

        // The desktop sends frame 7 of 2x3 as soon as the /frames socket opens. The timeout keeps
        // the test from hanging if no frame arrives.
        val frame = withTimeout(5000) { client.events.filterIsInstance<WsEvent.DesktopFrame>().first() }
        assertEquals(listOf(7, 2, 3), listOf(frame.sequence, frame.width, frame.height))

        // Same info again. The first report is now the previous winner, even though the closed
        // port is still listed first.
        client.connect(info)
        val first = client.lastResult.value!!.race.reports[0]
        assertEquals(desktop.host to Outcome.WON, first.candidate.raw to first.outcome)
    }

    @Test
    fun `a wrong fingerprint or no answering host gives NoRoute with the hint and the summary`() = runBlocking {
        // 64 zero hex digits have the length of a SHA-256 hex value but cannot match the
        // certificate.
        val wrong = runCatching { client.connect(ConnectionInfo(listOf(desktop.host), "00".repeat(32))) }.exceptionOrNull()
        assertTrue(wrong is RemoteException.NoRoute)
        // The first line is the hint, and the Failed state carries the whole multi-line message.
        assertEquals("The desktop's certificate does not match the fingerprint. Pair again.", wrong!!.message!!.lines()[0])
        assertEquals(RemoteClient.State.Failed(wrong.message!!), client.state.value)

        val closed = "127.0.0.1:${closedPort()}"
        // One candidate refuses the connection and the other has a scheme the client does not
        // accept.
        val none = runCatching { client.connect(ConnectionInfo(listOf(closed, "ftp://desk"), DesktopTestServer.fingerprint)) }
        val lines = (none.exceptionOrNull() as RemoteException.NoRoute).message!!.lines()
        assertEquals("No host could be reached. Is the desktop app running?", lines[0])
        // After the headline comes one line per candidate, in order, giving its kind, start offset
        // and failure time.
        assertTrue(lines[1], lines[1].startsWith("$closed: LAN, started at +") && "failed after" in lines[1])
        assertEquals("ftp://desk: unsupported scheme ftp", lines[2])
        // No endpoint is recorded when no candidate succeeded.
        assertNull(client.lastResult.value!!.endpoint)
    }
}
