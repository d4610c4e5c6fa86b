/*
 * Runs ProvidersPage in Compose under Robolectric over a real ProvidersViewModel and
 * ByokRepository. The repository's key store, file-backed state and ProviderClient reach a
 * MockWebServer through MockServerTransport. The server accepts only the key gsk_good. The test
 * pastes a key, tests it, saves it, reloads a fresh repository to check persistence, re-tests
 * through "Test all", and removes the key, checking the key store and saved state after each step.
 */
package com.rendanix.ai.ui.byok

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.byok.ByokRepository
import com.rendanix.ai.byok.FileProviderStateStore
import com.rendanix.ai.byok.JsonFileStore
import com.rendanix.ai.byok.MockServerTransport
import com.rendanix.ai.byok.ProviderClient
import com.rendanix.ai.byok.ProviderKeyStore
import com.rendanix.ai.ui.shell.ProvidersPage
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * On the Providers page a Groq key is pasted, tested, saved, re-tested and removed, through
 * ProvidersViewModel, ByokRepository, ProviderClient and OkHttpTransport against a local server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h1000dp")
class ProvidersViewModelTest {
    /**
     * A bare ComponentActivity is enough because the page is set directly with setContent.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Gives JsonFileStore a fresh root per test. Repositories built later in the same test read
     * the same files, which is how a restart is simulated.
     */
    @get:Rule
    val files = TemporaryFolder()

    /**
     * ProviderKeyStore is keyed to this context, so new ProviderKeyStore instances see keys saved
     * earlier in the test.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Groq's models and chat routes, accepting one key. */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // The key check comes before routing, so a wrong key gets 401 on every path, with an
            // error body in the provider's format.
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.getHeader("Authorization") != "Bearer gsk_good" ->
                    MockResponse().setResponseCode(401).setBody("""{"error":{"message":"Invalid API Key"}}""")
                // Three ids are listed, but the page later reports two chat models and
                // availableModels lists only the two llama ids, so whisper-large-v3 is not counted
                // as a chat model.
                request.path == "/openai/v1/models" -> MockResponse().setBody(
                    """{"data":[{"id":"llama-3.3-70b-versatile"},{"id":"llama-3.1-8b-instant"},{"id":"whisper-large-v3"}]}""")
                // The reply names the model the request asked for, so the status text shows which
                // model was probed.
                request.path == "/openai/v1/chat/completions" -> MockResponse().setBody(
                    """{"choices":[{"message":{"content":"OK"}}],"model":${JSONObject.quote(JSONObject(request.body.readUtf8()).getString("model"))}}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /** The repository as ByokModule builds it, over this test's storage and server. */
    private fun repository() = ByokRepository(
        ProviderKeyStore(context),
        FileProviderStateStore(JsonFileStore(files.root)),
        ProviderClient(MockServerTransport(server)),
    )

    @After
    fun stop() = server.shutdown()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Waits up to 10 s, since test clicks launch network work off the main thread. With substring
     * set to true, the text only has to be contained in a node.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aKeyIsTestedSavedRetestedAndRemoved() {
        val viewModel = ProvidersViewModel(repository())
        compose.setContent { ProvidersPage(viewModel) }
        compose.onNodeWithTag("provider-connect-groq").performClick()
        // With the field empty, the key check fails locally: the message appears and no request
        // reaches the server.
        click("Test")
        waitFor("Paste an API key first.")
        assertEquals(0, server.requestCount)

        compose.onNodeWithTag("provider-key-groq").performTextInput("gsk_wrong")
        click("Test")
        // The 401 is shown both as a category and as the Groq-specific hint below it.
        waitFor("Authentication failed")
        waitFor("Groq rejected this key. Check that it was copied completely and is still active.", substring = true)

        // Replaces the field's content; performTextInput would append to "gsk_wrong".
        compose.onNodeWithTag("provider-key-groq").performTextReplacement("gsk_good")
        click("Test")
        // Two chat models found, and the single probe went to llama-3.1-8b-instant.
        waitFor("Connected. 2 chat models found; llama-3.1-8b-instant replied in", substring = true)
        click("Save")
        // Once saved, the key is shown only as a hint built from its last four characters.
        waitFor("Key …good")
        compose.onNodeWithText("Connected").assertExists()

        // After a restart the stored key and its result are still there.
        val restarted = repository()
        // load must run before provider() or availableModels() reflect the stored data.
        runBlocking { restarted.load() }
        val groq = restarted.provider("groq")!!
        assertEquals("…good", groq.keyHint)
        assertTrue(groq.connected)
        // The stored model list keeps the server's order and leaves out the non-chat id.
        assertEquals(listOf("llama-3.3-70b-versatile", "llama-3.1-8b-instant"), restarted.availableModels().map { it.id })

        // Test all re-checks the stored key: models, then one probe.
        val before = server.requestCount
        click("Test all")
        // A re-test costs exactly two requests: the model list, then one chat probe.
        compose.waitUntil(10_000) { server.requestCount == before + 2 }
        waitFor("Connected")

        compose.onNodeWithText("Replace key").performClick()
        click("Remove")
        // Removal happens asynchronously, so the test waits until the key store no longer holds
        // the key.
        compose.waitUntil(10_000) { ProviderKeyStore(context).read("groq") == null }
        click("Cancel")
        compose.onNodeWithTag("provider-connect-groq").assertExists()
        val removed = repository()
        runBlocking { removed.load() }
        // The provider entry still exists after removal, but its stored test result is gone.
        assertNull(removed.provider("groq")!!.result)
    }
}
