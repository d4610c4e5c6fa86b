/*
 * Checks the pieces a provider connection test is built from. ErrorClassifier turns HTTP statuses,
 * bodies, headers and thrown exceptions into an ErrorKind with a message and a retry hint.
 * DiscoveryParser reads each provider's model list into ModelInfo entries and orders them for
 * probing. ProviderClient.testConnection drives that discovery and probing over a scripted
 * transport, which answers every GET with a fixed catalog and every other request according to the
 * model named in its body.
 */
package com.rendanix.ai.byok

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules a connection test rests on: error classification, discovery shapes, probe order. */
class ProviderRulesTest {

    @Test
    fun statusDecidesFirstThenTheProviderMessage() {
        // Every case uses the groq id, so only the status and body vary; the helper keeps just the
        // kind.
        fun kind(code: Int, body: String? = null) = ErrorClassifier.classify("groq", code, body).kind
        // Statuses with a fixed meaning map straight to a kind, while a 400 or 429 can be
        // overridden by the provider's message: an invalid-key 400 becomes AUTH and a quota 429
        // becomes QUOTA, not RATE_LIMIT. The bodies cover nested error.message, error as a plain
        // string, a top-level message and an array wrapper. Unparseable text on a 400 stays
        // BAD_REQUEST, and 302 falls to UNKNOWN.
        val cases = listOf(
            kind(401) to ErrorKind.AUTH,
            kind(403) to ErrorKind.AUTH,
            kind(400, """{"error":{"message":"API key not valid. Please pass a valid API key."}}""") to ErrorKind.AUTH,
            kind(402) to ErrorKind.QUOTA,
            kind(429, """{"error":{"message":"You exceeded your current quota"}}""") to ErrorKind.QUOTA,
            kind(429) to ErrorKind.RATE_LIMIT,
            kind(413) to ErrorKind.CONTEXT,
            kind(404) to ErrorKind.NOT_FOUND,
            kind(408) to ErrorKind.TIMEOUT,
            kind(504) to ErrorKind.TIMEOUT,
            kind(503) to ErrorKind.SERVER,
            kind(400, """{"error":"This model's maximum context length is 8192 tokens"}""") to ErrorKind.CONTEXT,
            kind(400, """{"message":"The model `x` does not exist"}""") to ErrorKind.NOT_FOUND,
            kind(422, """[{"error":{"message":"tools are not supported"}}]""") to ErrorKind.UNSUPPORTED,
            kind(405) to ErrorKind.UNSUPPORTED,
            kind(400, "oops") to ErrorKind.BAD_REQUEST,
            kind(302) to ErrorKind.UNKNOWN,
        )
        // The index in the message identifies the failing pair, since the expected kinds repeat.
        cases.forEachIndexed { i, (actual, expected) -> assertEquals("case $i", expected, actual) }
    }

    @Test
    fun messagesCarryTheRetryHintAndNeverTheKey() {
        // The key is both passed in as a value to redact and embedded in the provider's message,
        // so the final text proves it is replaced by [redacted].
        val key = "gsk_secret123456"
        val error = ErrorClassifier.classify(
            "groq", 429, """{"error":{"message":"Slow down, $key is busy"}}""",
            mapOf("retry-after" to "1m30.5s"), listOf(key))
        assertEquals(429, error.httpCode)
        // Retry-After 1m30.5s is 90.5 seconds, and the expected 91 shows it is rounded up.
        assertEquals(91L, error.retryAfterSec)
        assertEquals(
            "Groq is rate limiting this key. Retry after 91 s. Provider said: Slow down, [redacted] is busy",
            error.message)
        // Without Retry-After the x-ratelimit-reset-requests header is used, and 2.1 is likewise
        // rounded up to 3.
        assertEquals(3L, ErrorClassifier.classify("groq", 429, null, mapOf("x-ratelimit-reset-requests" to "2.1")).retryAfterSec)
        // A Hugging Face auth failure gets its own wording pointing at Inference Providers.
        assertTrue(ErrorClassifier.classify("huggingface", 401, null).message.contains("Inference Providers"))
        // Thrown failures: timeouts before other I/O errors, anything else unknown.
        assertEquals(ErrorKind.TIMEOUT, ErrorClassifier.classify("groq", SocketTimeoutException()).kind)
        assertEquals(ErrorKind.NETWORK, ErrorClassifier.classify("groq", UnknownHostException()).kind)
        // An exception that is neither a timeout nor a network error is classified UNKNOWN rather
        // than rethrown.
        assertEquals(ErrorKind.UNKNOWN, ErrorClassifier.classify("groq", IllegalStateException()).kind)
    }

    @Test
    fun eachProviderListIsReadInItsOwnShape() {
        fun ids(provider: String, body: String) = DiscoveryParser.parse(provider, body).map { it.id }
        val google = DiscoveryParser.parse("google", """{"models":[
            {"name":"models/gemini-2.0-flash","displayName":"Gemini","inputTokenLimit":1000,"supportedGenerationMethods":["generateContent"]},
            {"name":"models/text-embedding-004","supportedGenerationMethods":["embedContent"]}]}""")
        // The models/ prefix is stripped, inputTokenLimit becomes the context size, and the
        // embedding model is dropped because its methods lack generateContent.
        assertEquals(listOf(ModelInfo("google", "gemini-2.0-flash", "Gemini", 1000)), google)
        // Only the chat model survives; the inactive entry, the speech model and the guard model
        // are filtered out.
        assertEquals(listOf("llama-3.1-8b-instant"), ids("groq", """{"data":[{"id":"llama-3.1-8b-instant"},
            {"id":"old","active":false},{"id":"whisper-large-v3"},{"id":"llama-guard-3"}]}"""))
        val mistral = DiscoveryParser.parse("mistral", """{"data":[
            {"id":"mistral-small","max_context_length":32768,"capabilities":{"completion_chat":true,"function_calling":true}},
            {"id":"mistral-embed","capabilities":{"completion_chat":false}}]}""")
        // mistral-embed is dropped for completion_chat false; the missing display name falls back
        // to the id, and function_calling sets supportsTools.
        assertEquals(listOf(ModelInfo("mistral", "mistral-small", "mistral-small", 32768, supportsTools = true)), mistral)
        val hf = DiscoveryParser.parse("huggingface", """{"data":[{"id":"meta/llama","providers":[
            {"context_length":8192,"supports_tools":false},{"context_length":131072,"supports_tools":true}]}]}""")
        // The per-provider entries fold into one model with context 131072 and tools support true.
        assertEquals(listOf(ModelInfo("huggingface", "meta/llama", "meta/llama", 131072, supportsTools = true)), hf)
        // Embedding and rerank models are removed from the nvidia list.
        assertEquals(listOf("meta/llama-3.1-8b-instruct"), ids("nvidia", """{"data":[{"id":"meta/llama-3.1-8b-instruct"},
            {"id":"nvidia/nv-embed-v1"},{"id":"nvidia/rerank-qa"}]}"""))
        val openrouter = DiscoveryParser.parse("openrouter", """{"data":[
            {"id":"a:free","pricing":{"prompt":"0","completion":"0"},"supported_parameters":["tools"]},
            {"id":"b","pricing":{"prompt":"0.1","completion":"0"}},{"id":"c"},{"id":"openrouter/auto"}]}""")
        // Both prices "0" make FREE, any non-zero price PAID and no pricing UNKNOWN;
        // openrouter/auto is not listed.
        assertEquals(listOf("a:free" to FreeStatus.FREE, "b" to FreeStatus.PAID, "c" to FreeStatus.UNKNOWN),
            openrouter.map { it.id to it.free })
        assertEquals(true, openrouter[0].supportsTools)
        // A body that is not JSON yields an empty list instead of throwing.
        assertEquals(emptyList<ModelInfo>(), DiscoveryParser.parse("groq", "not json"))
    }

    /** Answers GETs with [models] and chat probes through [probe], recording the probed model ids. */
    private class ScriptedTransport(val models: String, val probe: (String) -> HttpResponse) : HttpTransport {
        /**
         * Each non-GET request appends its model id, so tests can assert which models were probed
         * and in what order.
         */
        val probed = mutableListOf<String>()

        /**
         * Every GET is taken as the model-list request; any other request must carry a JSON body
         * with a model field, recorded before probe picks the reply.
         */
        override suspend fun execute(request: HttpRequest): HttpResponse =
            if (request.method == "GET") HttpResponse(200, models)
            else JSONObject(request.body!!).getString("model").also { probed += it }.let(probe)

        override fun stream(request: HttpRequest): Flow<StreamPiece> = throw UnsupportedOperationException()
    }

    /**
     * Two free ids (one a preview), a mini model and two others, chosen to exercise probe order.
     */
    private val catalog = """{"data":[{"id":"big-model"},{"id":"vision-preview:free"},{"id":"fast-mini"},
        {"id":"chat:free"},{"id":"other"}]}"""
    private val ok = HttpResponse(200, """{"choices":[{"message":{"content":"OK"}}]}""")

    /**
     * Each call builds a fresh transport, so recorded probes never mix between runs.
     */
    private fun test(probe: (String) -> HttpResponse): Pair<TestResult, List<String>> {
        val transport = ScriptedTransport(catalog, probe)
        // The key has surrounding spaces yet still leads to probes; the blank-key case below shows
        // whitespace alone counts as no key.
        return runBlocking { ProviderClient(transport).testConnection("openrouter", " sk-or-key ") } to transport.probed
    }

    @Test
    fun probesGoFreeFirstAndOnlySkippableFailuresMoveOn() {
        // Free before small before the rest; awkward ids last within their tier.
        assertEquals(
            listOf("chat:free", "vision-preview:free", "fast-mini", "big-model", "other"),
            DiscoveryParser.probeOrder(DiscoveryParser.parse("openrouter", catalog)).map { it.id })

        // 404 is skippable, so probing moves down the order until fast-mini answers.
        val (connected, tried) = test { if (it == "fast-mini") ok else HttpResponse(404, "") }
        assertEquals(ConnectionStatus.CONNECTED, connected.status)
        assertEquals("fast-mini", connected.usableModel)
        // Probing stops at the first success; big-model and other are never tried.
        assertEquals(listOf("chat:free", "vision-preview:free", "fast-mini"), tried)
        // All five catalog models stay discovered even though two probes failed.
        assertEquals(5, connected.discovered.size)

        // A key-wide failure ends the test at the first probe and keeps no models.
        val (rejected, once) = test { HttpResponse(401, """{"error":"bad key"}""") }
        assertEquals(ConnectionStatus.AUTH_FAILED, rejected.status)
        assertEquals(listOf("chat:free"), once)
        assertEquals(emptyList<ModelInfo>(), rejected.discovered)

        // Three skippable failures (a body without choices counts as one): no compatible model.
        val (none, three) = test { HttpResponse(200, "{}") }
        assertEquals(ConnectionStatus.NO_MODELS, none.status)
        // Probing stops after MAX_PROBES attempts, three per the comment above, rather than trying
        // all five models.
        assertEquals(ProviderClient.MAX_PROBES, three.size)
        // The message ends with the last probe's error, here the text for a 200 body without
        // choices.
        assertTrue(none.message.endsWith("Last error: OpenRouter returned an unexpected completion."))

        // No key: refused before any request.
        val blank = ScriptedTransport(catalog) { ok }
        val result = runBlocking { ProviderClient(blank).testConnection("groq", "  ") }
        assertEquals(ConnectionStatus.NEEDS_CONFIGURATION, result.status)
        // No chat probe was sent for the whitespace-only key.
        assertEquals(emptyList<String>(), blank.probed)
    }
}
