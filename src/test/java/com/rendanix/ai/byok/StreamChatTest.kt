package com.rendanix.ai.byok

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** ProviderClient.streamChat over OkHttpTransport against a local server sending server-sent events. */
class StreamChatTest {
    private val server = MockWebServer()
    private val client = ProviderClient(MockServerTransport(server))

    @After
    fun stop() = server.shutdown()

    private fun sse(vararg data: String) = MockResponse()
        .setHeader("Content-Type", "text/event-stream")
        .setBody(data.joinToString("") { "data: $it\n\n" })

    private fun delta(text: String) = """{"choices":[{"delta":{"content":${JSONObject.quote(text)}}}]}"""

    /** Collects the stream; returns the pieces and the failure that ended it, if any. */
    private fun collect(firstTokenTimeoutMs: Long = 5_000, totalTimeoutMs: Long = 10_000): Pair<List<String>, ProviderException?> = runBlocking {
        val pieces = mutableListOf<String>()
        var failure: ProviderException? = null
        client.streamChat("groq", "gsk_key", "m1", listOf(ChatTurn("user", "hi")), firstTokenTimeoutMs, totalTimeoutMs)
            .catch { failure = it as ProviderException }
            .toList(pieces)
        pieces to failure
    }

    @Test
    fun deltasArriveWholeEvenWhenReadsSplitCharacters() {
        // Three bytes per read splits the two-byte and four-byte characters across reads.
        server.enqueue(
            sse(delta("Grüße "), delta("aus 🐝"), """{"choices":[{"delta":{},"finish_reason":"stop"}]}""", "[DONE]")
                .throttleBody(3, 2, TimeUnit.MILLISECONDS))
        val (pieces, failure) = collect()
        assertEquals(null, failure)
        assertEquals(listOf("Grüße ", "aus 🐝"), pieces)
        val request = server.takeRequest()
        assertEquals("/openai/v1/chat/completions", request.path)
        assertEquals("Bearer gsk_key", request.getHeader("Authorization"))
        assertEquals("text/event-stream", request.getHeader("Accept"))
        assertTrue(JSONObject(request.body.readUtf8()).getBoolean("stream"))
        // A last event without its closing blank line still reaches the collector.
        server.enqueue(MockResponse().setBody("""data: {"choices":[{"delta":{"content":"end"},"finish_reason":"stop"}]}"""))
        assertEquals(listOf("end") to null, collect())
    }

    @Test
    fun failuresAreClassifiedAndMarkPartialOutput() {
        // An error event after text: classified from its code, flagged as partial output.
        server.enqueue(sse(delta("Hel"), """{"error":{"message":"Overloaded","code":503}}"""))
        collect().let { (pieces, failure) ->
            assertEquals(listOf("Hel"), pieces)
            assertEquals(ErrorKind.SERVER, failure!!.error.kind)
            assertTrue(failure.partialOutput)
        }
        // A non-2xx head: the error body and the lower-cased Retry-After header reach the classifier.
        server.enqueue(
            MockResponse().setResponseCode(429).setHeader("Retry-After", "7")
                .setBody("""{"error":{"message":"Too many requests"}}"""))
        collect().second!!.let {
            assertEquals(ErrorKind.RATE_LIMIT, it.error.kind)
            assertEquals(7L, it.error.retryAfterSec)
            assertFalse(it.partialOutput)
        }
        // A stream that closes without a finish reason or [DONE] did not complete.
        server.enqueue(sse(delta("cut")))
        collect().let { (pieces, failure) ->
            assertEquals(listOf("cut"), pieces)
            assertEquals(ErrorKind.NETWORK, failure!!.error.kind)
            assertTrue(failure.partialOutput)
        }
    }

    @Test
    fun noFirstTokenInTimeOrNoEndWithinTheTotalBudgetIsATimeout() {
        server.enqueue(sse(delta("late"), "[DONE]").setBodyDelay(2, TimeUnit.SECONDS))
        val (pieces, failure) = collect(firstTokenTimeoutMs = 300)
        assertEquals(emptyList<String>(), pieces)
        assertEquals(ErrorKind.TIMEOUT, failure!!.error.kind)
        assertFalse(failure.partialOutput)
        // Within the first-token budget but past the total one: a TIMEOUT too, not a cancellation.
        server.enqueue(sse(delta("late"), "[DONE]").setBodyDelay(2, TimeUnit.SECONDS))
        assertEquals(ErrorKind.TIMEOUT, collect(totalTimeoutMs = 300).second!!.error.kind)
    }
}
