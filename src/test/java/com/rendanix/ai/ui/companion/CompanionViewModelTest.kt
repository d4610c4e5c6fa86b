/*
 * Drives CompanionViewModel, CompanionApi and the RemoteClient from RemoteModule under Robolectric
 * against a DesktopTestServer that serves three tasks. Hosts and a fingerprint are set as typed
 * text before connect. Network answers arrive on OkHttp threads, so the test pumps the main looper
 * until the expected state appears. DiagnosticsViewModel and RemoteViewModel built on the same
 * client afterwards see its routes and frames. The second test shows that a wrong fingerprint
 * surfaces the failure hint and loads no tasks.
 */
package com.rendanix.ai.ui.companion

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.remote.DesktopTestServer
import com.rendanix.ai.remote.RemoteClient
import com.rendanix.ai.remote.RemoteModule
import com.rendanix.ai.remote.closedPort
import com.rendanix.ai.remote.ui.RemoteViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Connecting and loading the tasks through [CompanionViewModel] and [CompanionApi] against a local TLS desktop. */
@RunWith(RobolectricTestRunner::class)
class CompanionViewModelTest {
    /**
     * One task per status, two of them for the coder role. The running task has no output field.
     */
    private val desktop = DesktopTestServer(
        """[{"title":"Plan the release","role":"planner","status":"done","output":""},
            {"title":"Fix login","role":"coder","status":"failed","output":"NPE at Login.kt:42"},
            {"title":"Write tests","role":"coder","status":"running"}]""",
    )
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A single client is shared by every view model in the test, so all of them see the same
     * connection.
     */
    private val client = RemoteModule.provideRemoteClient(context)
    private val viewModel = CompanionViewModel(CompanionApi(client), client, context)

    @After
    fun stop() = desktop.shutdown()

    /** Runs the main looper until [done] holds (network answers arrive on OkHttp's threads). */
    private fun awaitMain(done: () -> Boolean) {
        // A 10 s deadline. Each pass runs the work queued on the main looper, then sleeps 20 ms so
        // the OkHttp threads can post more.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun `connects with typed-in info, shows route, tasks, frame, and narrows tasks to a member`() {
        val closed = "127.0.0.1:${closedPort()}"
        // Comma-separated text with a space after the comma, the closed port first.
        viewModel.setHosts("$closed, ${desktop.host}")
        viewModel.setFingerprint(DesktopTestServer.fingerprint)
        viewModel.connect()
        // Tasks load only after the connection succeeds, so a non-empty list shows that both steps
        // finished.
        awaitMain { viewModel.uiState.value.tasks.isNotEmpty() }

        assertEquals(desktop.host, (viewModel.connectionState.value as RemoteClient.State.Connected).route.raw)
        val diagnostics = DiagnosticsViewModel(client)
        val remote = RemoteViewModel(client, context)
        // Both view models are created after the connection, so the frame and routes come from the
        // shared client.
        awaitMain { remote.frame.value != null && diagnostics.routes.value.isNotEmpty() }
        // Routes list every candidate in the typed order, including the one that failed.
        assertEquals(listOf(closed, desktop.host), diagnostics.routes.value.map { it.endpoint })
        assertEquals(7, remote.frame.value!!.sequence)

        val ui = viewModel.uiState.value
        // With no member selected, every task is shown.
        assertEquals(3, ui.shownTasks.size)
        assertEquals("NPE at Login.kt:42", ui.tasks.single { it.status == "failed" }.output)
        // Selecting the coder keeps only its two tasks, in server order.
        viewModel.select(desktopAgents.single { it.id == "coder" })
        assertEquals(listOf("Fix login", "Write tests"), viewModel.uiState.value.shownTasks.map { it.title })
        // Selecting the same member again clears the filter.
        viewModel.select(desktopAgents.single { it.id == "coder" })
        assertEquals(3, viewModel.uiState.value.shownTasks.size)
    }

    @Test
    fun `a wrong fingerprint shows the failure hint and loads no tasks`() {
        viewModel.setHosts(desktop.host)
        viewModel.setFingerprint("00".repeat(32))
        viewModel.connect()
        // Waits for the Failed state, which carries the TLS pin hint as its message.
        awaitMain { viewModel.connectionState.value is RemoteClient.State.Failed }
        val message = (viewModel.connectionState.value as RemoteClient.State.Failed).message
        assertTrue(message, message.startsWith("The desktop's certificate does not match the fingerprint."))
        assertTrue(viewModel.uiState.value.tasks.isEmpty())
    }
}
