package com.rendanix.ai.ui.shell

import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.byok.ByokRepository
import com.rendanix.ai.byok.ConnectionStatus
import com.rendanix.ai.byok.ConversationStore
import com.rendanix.ai.byok.FileProviderStateStore
import com.rendanix.ai.byok.JsonFileStore
import com.rendanix.ai.byok.MessageStatus
import com.rendanix.ai.byok.MockServerTransport
import com.rendanix.ai.byok.ModelInfo
import com.rendanix.ai.byok.ModelRouter
import com.rendanix.ai.byok.ModelRef
import com.rendanix.ai.byok.ProviderClient
import com.rendanix.ai.byok.ProviderKeyStore
import com.rendanix.ai.byok.StoredMessage
import com.rendanix.ai.byok.TestResult
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A prompt is sent, streamed and saved through ChatViewModel with the app's own ModelRouter,
 * ByokRepository, ProviderClient and OkHttpTransport against a local server: Groq refuses its key,
 * so OpenRouter answers with a notice; Stop keeps partial text; the chat survives a restart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatViewModelTest {
    @get:Rule
    val files = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val groq = ModelInfo("groq", "llama-3.3-70b-versatile")
    private val openRouter = ModelInfo("openrouter", "mistral-small")

    /** Groq answers 401; OpenRouter echoes the last user message word by word, slowly for "slow". */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path == "/openai/v1/chat/completions") {
                    return MockResponse().setResponseCode(401).setBody("""{"error":{"message":"Invalid API Key"}}""")
                }
                val messages = JSONObject(request.body.readUtf8()).getJSONArray("messages")
                val prompt = messages.getJSONObject(messages.length() - 1).getString("content")
                val events = prompt.split(" ").map { """{"choices":[{"delta":{"content":${JSONObject.quote("$it ")}}}]}""" } +
                    "[DONE]"
                val first = "data: ${events[0]}\n\n"
                val response = MockResponse().setHeader("Content-Type", "text/event-stream")
                    .setBody(events.joinToString("") { "data: $it\n\n" })
                // "slow": the first word at once, the rest after a long pause.
                return if (prompt.startsWith("slow")) response.throttleBody(first.length.toLong(), 2, TimeUnit.SECONDS) else response
            }
        }
    }

    private fun repository() = ByokRepository(
        ProviderKeyStore(context),
        FileProviderStateStore(JsonFileStore(File(files.root, "byok"))),
        ProviderClient(MockServerTransport(server)),
    )

    /** Loaded with both keys saved as tested, as after the Providers tab. */
    private val repo by lazy { repository() }

    private fun viewModel(repo: ByokRepository = repository()) = ChatViewModel(
        SavedStateHandle(), repo, ConversationStore(JsonFileStore(File(files.root, "chats"))), ModelRouter(),
    )

    @Before
    fun setUp() {
        Dispatchers.setMain(main)
        runBlocking {
            repo.load()
            for (m in listOf(groq, openRouter)) {
                repo.saveKey(m.providerId, "key-${m.providerId}", TestResult(ConnectionStatus.CONNECTED, discovered = listOf(m)))
            }
        }
    }

    @After
    fun tearDown() {
        server.shutdown()
        Dispatchers.resetMain()
        main.close()
    }

    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun ChatViewModel.reply(): StoredMessage = state.value.current!!.messages.last()

    @Test
    fun replyFallsBackStopsKeepsPartialAndSurvivesRestart() {
        val vm = viewModel(repo)
        vm.send("   ")
        assertEquals(null, vm.state.value.current)

        vm.send("Hello there")
        waitUntil { !vm.state.value.streaming && vm.reply().status != MessageStatus.STREAMING }
        vm.reply().let {
            assertEquals("Hello there ", it.content)
            assertEquals(MessageStatus.COMPLETE, it.status)
            assertEquals(openRouter.ref, it.model)
            assertEquals(listOf("groq/llama-3.3-70b-versatile rejected the API key. Switched to openrouter/mistral-small."), it.notices)
        }
        assertEquals(2, server.requestCount)
        waitUntil { repo.provider("groq")?.result?.status == ConnectionStatus.AUTH_FAILED }

        // Stop mid-stream: the first word stays, labelled with its model and marked stopped.
        vm.send("slow reply here")
        waitUntil { vm.reply().content == "slow " }
        vm.stop()
        waitUntil { !vm.state.value.streaming }
        vm.reply().let {
            assertEquals("slow ", it.content)
            assertEquals(MessageStatus.STOPPED, it.status)
            assertEquals(openRouter.ref, it.model)
        }
        val id = vm.state.value.current!!.id
        val messages = vm.state.value.current!!.messages
        assertEquals(4, messages.size)
        // Groq's refusal was fed back, so the second reply went to OpenRouter alone.
        assertEquals(3, server.requestCount)

        // A restart lists the conversation and reopens it as it was.
        val again = viewModel()
        waitUntil { again.state.value.conversations.isNotEmpty() }
        assertEquals("Hello there", again.state.value.conversations.single().title)
        again.open(id)
        waitUntil { again.state.value.current != null }
        assertEquals(messages, again.state.value.current!!.messages)
        assertTrue(again.state.value.current!!.messages.all { it.status != MessageStatus.STREAMING })
    }

    @Test
    fun pinnedModelIsAskedFirst() {
        val vm = viewModel(repo)
        vm.selectModel(ModelRef("openrouter", "mistral-small"))
        vm.send("Hi")
        waitUntil { vm.state.value.current?.messages?.last()?.status == MessageStatus.COMPLETE }
        assertEquals(1, server.requestCount)
        assertEquals(emptyList<String>(), vm.reply().notices)
    }
}
