/*
 * Tests whether an API key works against a catalogued provider and streams chat replies from it.
 * testConnection trims the key, runs the authentication request chosen by provider.authCheck,
 * fetches the model list unless that request already returned it, parses it with DiscoveryParser
 * and then hands the models to probeMany, which sends tiny non-streamed completions through probe.
 * HTTP calls go through the injected transport, and failures are turned into ProviderError values
 * by ErrorClassifier, carried as ProviderException inside Result, then unwrapped into a
 * TestResult. streamChat returns a cold Flow, and handle turns each SSE event into emitted text or
 * a thrown ProviderException.
 */
package com.rendanix.ai.byok

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject

/**
 * Performs a real provider connection test and a streamed chat.
 *
 * Connection test sequence:
 *   1. Validate the key is non-empty (a "test" with no key must fail here, after no network call).
 *   2. Authentication check (provider-specific route).
 *   3. Model discovery, parsed into [ModelInfo]s.
 *   4. Bounded compatibility probe: at most [MAX_PROBES] catalogue candidates, minimal max_tokens,
 *      zero temperature, hard timeout — only skippable failures move on to the next candidate.
 *      So "CONNECTED" always means a completion was actually observed.
 */
class ProviderClient(
    internal val transport: HttpTransport,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {

    suspend fun testConnection(providerId: String, key: String): TestResult {
        // Resolves the catalogue entry before touching the key; an unknown id is handled entirely
        // by ProviderCatalog.require.
        val provider = ProviderCatalog.require(providerId)
        val trimmed = key.trim()
        // Whitespace-only keys count as empty, so no request is sent and the result is
        // NEEDS_CONFIGURATION.
        if (trimmed.isEmpty()) {
            return TestResult(
                ConnectionStatus.NEEDS_CONFIGURATION, checkedAt = clock(),
                message = "Enter an API key first."
            )
        }
        val headers = authed(provider, trimmed)
        // Suffix appended to the final CONNECTED message; only the OpenRouter key check can make
        // it non-empty.
        var authNote = ""

        // 1 & 2 — authentication; some checks already return the discovery body.
        val discovery: String? = when (provider.authCheck) {
            AuthCheck.MODELS_LIST -> {
                // Only Google gets the pageSize=200 query; every other provider uses the bare
                // /models path.
                val url = if (provider.id == "google") {
                    provider.baseUrl + "/models?pageSize=200"
                } else provider.baseUrl + "/models"
                get(provider, url, headers, trimmed).getOrElse { return failed(it) }.body
            }

            // The whoami response only proves the key is accepted, so its body is dropped and
            // discovery stays null, which forces the separate catalogue fetch below.
            AuthCheck.HF_WHOAMI -> {
                get(
                    provider, "https://huggingface.co/api/whoami-v2",
                    headers, trimmed
                ).getOrElse { return failed(it) }
                null
            }

            AuthCheck.OPENROUTER_KEY -> {
                val body = get(provider, provider.baseUrl + "/key", headers, trimmed).getOrElse {
                    return failed(it)
                }.body
                // Any malformed body or missing field yields null instead of failing the test,
                // because the tier note is informational only.
                val free = runCatching {
                    JSONObject(body).optJSONObject("data")?.let {
                        if (it.has("is_free_tier")) it.optBoolean(
                            "is_free_tier"
                        ) else null
                    }
                }.getOrNull()
                // Only an explicit true adds text; false and a missing flag both leave the note
                // empty.
                authNote = when (free) {
                    true -> " OpenRouter reports this key is on the free tier."
                    false -> ""
                    null -> ""
                }
                null
            }

            // No separate authentication step; the key is first exercised by the catalogue request
            // and the probe.
            AuthCheck.NONE -> null
        }
        // 3 — discovery, unless the authentication step already returned it.
        val models = discovery ?: run {
            // The NVIDIA and OpenRouter catalogues are requested with no auth header; all other
            // providers send the key.
            val catalogueAuth = if (provider.id == "nvidia" || provider.id == "openrouter") {
                emptyMap()
            } else headers
            get(provider, provider.baseUrl + "/models", catalogueAuth, trimmed).getOrElse {
                return failed(it)
            }.body
        }
        val discovered = DiscoveryParser.parse(provider.id, models)
        // Authentication has succeeded at this point, so an empty parse is reported as NO_MODELS
        // with a count of 0 rather than as an error.
        if (discovered.isEmpty()) {
            return TestResult(
                ConnectionStatus.NO_MODELS, 0, checkedAt = clock(),
                message = "Authentication worked but ${provider.name} returned no chat models for this key."
            )
        }
        return probeMany(provider, trimmed, discovered, authNote)
    }

    private suspend fun get(
        provider: ProviderInfo,
        url: String,
        headers: Map<String, String>,
        key: String,
    ): Result<HttpResponse> =
        try {
            val response = transport.execute(
                HttpRequest(
                    "GET", url,
                    headers + ("Accept" to "application/json")
                )
            )
            // A non-2xx response is classified with the key in a list passed to the classifier,
            // alongside the code, body and headers.
            if (response.ok) Result.success(response) else Result.failure(
                ProviderException(
                    ErrorClassifier.classify(
                        provider.id, response.code, response.body,
                        response.headers, listOf(key)
                    )
                )
            )
        } catch (error: CancellationException) {
            // Coroutine cancellation is rethrown so the caller's scope stops; only other
            // exceptions become a failed Result.
            throw error
        } catch (error: Exception) {
            Result.failure(ProviderException(ErrorClassifier.classify(provider.id, error)))
        }

    /** Probe up to [MAX_PROBES] ranked candidates; only skippable failures advance to the next. */
    private suspend fun probeMany(
        provider: ProviderInfo,
        key: String,
        models: List<ModelInfo>,
        note: String,
    ): TestResult {
        // Candidates follow DiscoveryParser's ranking and are cut to MAX_PROBES, so at most three
        // chat requests are sent per test.
        val candidates = DiscoveryParser.probeOrder(models).take(MAX_PROBES)
        var last: ProviderError? = null
        for (candidate in candidates) {
            val start = clock()
            val probe = probe(provider, key, candidate.id)
            val error = probe.exceptionOrNull()
            // Errors not already wrapped as ProviderException are classified here, so every
            // failure has a kind to branch on.
            val err: ProviderError? = if (error != null) {
                (error as? ProviderException)?.error
                    ?: ErrorClassifier.classify(provider.id, error)
            } else {
                null
            }
            if (err == null) {
                // Latency spans only this candidate's probe; time spent on earlier skipped
                // candidates is not counted.
                val latency = clock() - start
                val count = models.size
                // Pluralises on count, e.g. one model gives "1 chat model found" and two give "2
                // chat models found".
                val message = "Connected. $count chat model" +
                        "${if (count == 1) "" else "s"} found; ${candidate.id} replied in $latency ms.$note"
                return TestResult(
                    ConnectionStatus.CONNECTED, count, candidate.id, latency, clock(),
                    message, discovered = models
                )
            }
            // A non-skippable kind ends the loop at once with its own status; an AUTH failure also
            // clears the discovered list, so no models are offered for a rejected key.
            if (!err.kind.probeSkippable) {
                return TestResult(
                    err.kind.toStatus(), models.size, checkedAt = clock(),
                    message = err.message, retryAfterSec = err.retryAfterSec,
                    discovered = if (err.kind == ErrorKind.AUTH) emptyList() else models
                )
            }
            last = err
        }
        // Only the last skippable error is reported; earlier ones are overwritten on each pass.
        val detail = last?.let { " Last error: ${it.message}" } ?: ""
        return TestResult(
            ConnectionStatus.NO_MODELS, models.size, checkedAt = clock(),
            message = "No compatible models available. The first 3 candidates did not accept a chat request.$detail",
            discovered = models
        )
    }

    /** One minimal, bounded, provider-consistent probe of a single model. */
    private suspend fun probe(provider: ProviderInfo, key: String, model: String): Result<Unit> {
        return try {
            // A minimal request with no streaming, zero temperature and PROBE_MAX_TOKENS keeps the
            // cost of a test small.
            val body = JSONObject()
                .put("model", model)
                .put(
                    "messages", JSONArray().put(
                        JSONObject()
                            .put("role", "user").put("content", PROBE_PROMPT)
                    )
                )
                .put("max_tokens", PROBE_MAX_TOKENS)
                .put("temperature", 0)
                .put("stream", false)
            // The coroutine timeout and the timeout passed to the transport both use
            // PROBE_TIMEOUT_MS, so a stalled call is bounded whether or not the transport enforces
            // its own limit.
            val response = withTimeout(PROBE_TIMEOUT_MS) {
                transport.execute(
                    HttpRequest(
                        "POST", provider.chatUrl,
                        chatHeaders(provider, key), body.toString(), PROBE_TIMEOUT_MS
                    )
                )
            }
            if (!response.ok) {
                return Result.failure(
                    ProviderException(
                        ErrorClassifier.classify(
                            provider.id, response.code, response.body, response.headers,
                            listOf(key)
                        )
                    )
                )
            }
            // A real completion returned a choice, not merely an HTTP pulse.
            if (!runCatching { JSONObject(response.body).has("choices") }.getOrDefault(false)) {
                return Result.failure(
                    ProviderException(
                        ProviderError(
                            ErrorKind.BAD_REQUEST,
                            "${provider.name} returned an unexpected completion."
                        )
                    )
                )
            }
            Result.success(Unit)
        } catch (error: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so this catch
            // must come before the general one below, or a probe timeout would cancel the whole
            // test instead of becoming a TIMEOUT result.
            Result.failure(
                ProviderException(
                    ProviderError(
                        ErrorKind.TIMEOUT,
                        ErrorClassifier.userMessage(provider.id, ErrorKind.TIMEOUT, null, null, emptyList())
                    )
                )
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(ProviderException(ErrorClassifier.classify(provider.id, error)))
        }
    }

    private fun authed(provider: ProviderInfo, key: String) = mapOf(
        ProviderCatalog.authHeader(provider, key)
    )

    private fun failed(e: Throwable): TestResult {
        // Anything that is not a ProviderException becomes UNKNOWN with a generic retry message;
        // the status comes from the error kind.
        val error = (e as? ProviderException)?.error
            ?: ProviderError(
                ErrorKind.UNKNOWN,
                "Unexpected error. Check your connection and retry."
            )
        return TestResult(
            status = error.kind.toStatus(), checkedAt = clock(), message = error.message,
            retryAfterSec = error.retryAfterSec
        )
    }

    // --- Streaming chat ----------------------------------------------------

    internal fun chatHeaders(provider: ProviderInfo, key: String): Map<String, String> = buildMap {
        // Chat requests always use a Bearer header, while the auth and catalogue requests use
        // ProviderCatalog.authHeader, which may differ by provider.
        put("Authorization", "Bearer $key")
        put("Content-Type", "application/json")
        // OpenRouter alone receives the two extra identification headers.
        if (provider.id == "openrouter") {
            put("HTTP-Referer", "https://www.chat-app.example")
            put("X-Title", "SWARM")
        }
    }

    /**
     * Streams a chat completion with both a first-token timeout and a total request timeout.
     */
    fun streamChat(
        providerId: String,
        key: String,
        model: String,
        messages: List<ChatTurn>,
        firstTokenTimeoutMs: Long = FIRST_TOKEN_TIMEOUT_MS,
        totalTimeoutMs: Long = TOTAL_TIMEOUT_MS,
        maxTokens: Int? = null,
    ): Flow<String> = flow {
        // The flow builder is cold, so no request starts until the Flow is collected; the
        // collector is the flow's own scope.
        streamChatBody(
            providerId, model, maxTokens, this@ProviderClient, key, firstTokenTimeoutMs, totalTimeoutMs, messages)
    }

    /**
     * Decodes one SSE event, emitting text deltas; returns true once the stream reports completion.
     * Error chunks are classified and thrown.
     */
    internal suspend fun handle(
        provider: ProviderInfo,
        key: String,
        event: SseEvent,
        emitted: Boolean,
        emit: suspend (String) -> Unit,
    ): Boolean {
        // Set by either a Finish chunk or a Done marker; the return value tells the caller to stop
        // reading events.
        var finished = false
        // Chunks are handled in order, so deltas that come before an error chunk in the same event
        // are emitted before the exception is thrown.
        ChatStreamDecoder.decode(event).forEach { chunk ->
            when (chunk) {
                is ChatChunk.Delta -> emit(chunk.text)
                is ChatChunk.Finish, ChatChunk.Done -> finished = true
                is ChatChunk.Error -> {
                    // The error chunk is rebuilt as an {"error":{"message":...}} body so the same
                    // classifier as HTTP errors applies, and a missing code defaults to 500.
                    val error = ErrorClassifier.classify(
                        provider.id, chunk.code ?: 500,
                        JSONObject().put("error", JSONObject().put("message", chunk.message))
                            .toString(),
                        emptyMap(), listOf(key)
                    )
                    // emitted is passed through so the caller can tell whether partial text had
                    // already reached the collector when the stream failed.
                    throw ProviderException(error, emitted)
                }
            }
        }
        return finished
    }

    // Limits and copy shared by the connection test and the streaming chat; raising MAX_PROBES or
    // PROBE_MAX_TOKENS raises the cost of every test.
    companion object {
        /** Bounded compatibility probe: at most this many candidate models. */
        const val MAX_PROBES = 3

        /** Per-candidate probe timeout. */
        const val PROBE_TIMEOUT_MS = 20_000L

        /** Token budget for a compatibility probe. */
        const val PROBE_MAX_TOKENS = 8

        /** Prompt sent by the compatibility probe. */
        const val PROBE_PROMPT = "Reply with OK."

        /** Notice that a connection test may count toward the provider quota. */
        const val TEST_NOTE =
            "Testing sends one tiny request (about 10 tokens). It may count toward your provider quota."

        /** Time budget to first token. */
        const val FIRST_TOKEN_TIMEOUT_MS = 45_000L

        /** Hard cap per streamed chat request. */
        const val TOTAL_TIMEOUT_MS = 180_000L
    }

}
