/*
 * Builds a streaming chat request as JSON, runs it through streamChatScope under an overall
 * timeout, and turns every failure into a ProviderException. The emitted and done flags are shared
 * with streamChatScope and read afterwards: emitted sets partialOutput, and a missing done becomes
 * a network error.
 */
package com.rendanix.ai.byok

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.FlowCollector

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun FlowCollector<String>.streamChatBody(providerId: String, model: String, maxTokens: Int?, client: ProviderClient, key: String, firstTokenTimeoutMs: Long, totalTimeoutMs: Long, messages: List<ChatTurn>) {
    val provider = ProviderCatalog.require(providerId)
    val body = JSONObject().put("model", model).put("stream", true)
    val arr = JSONArray()
    messages.forEach { t -> arr.put(JSONObject().put("role", t.role).put("content", t.content)) }
    body.put("messages", arr)
    // A null maxTokens leaves max_tokens out of the body entirely.
    if (maxTokens != null) body.put("max_tokens", maxTokens)

    // The request timeout is firstTokenTimeoutMs, while totalTimeoutMs bounds the whole stream
    // through withTimeout below.
    val req = HttpRequest(
        "POST",
        provider.chatUrl,
        client.chatHeaders(provider, key) + ("Accept" to "text/event-stream"),
        body.toString(),
        firstTokenTimeoutMs
    )

    // Ref holders let the nested call set these flags in place.
    val emitted = Ref.BooleanRef()
    val done = Ref.BooleanRef()
    val parser = SseParser()
    try {
        withTimeout(totalTimeoutMs) { streamChatScope(client, req, parser, provider, key, emitted, done, firstTokenTimeoutMs) }
    } catch (e: TimeoutCancellationException) {
        // Integer division truncates, so 90500 ms is reported as 90 s.
        throw ProviderException(
            ProviderError(ErrorKind.TIMEOUT, provider.name + " took longer than " + totalTimeoutMs / 1000 + " s. Partial output was kept."),
            emitted.element,
        )
    } catch (e: ProviderException) {
        // Mark the failure as partial when output was already emitted.
        throw if (emitted.element && !e.partialOutput) ProviderException(e.error, true) else e
    } catch (e: CancellationException) {
        // TimeoutCancellationException extends this type, so its catch must stay first; other
        // cancellations pass through unclassified.
        throw e
    } catch (e: Exception) {
        throw ProviderException(ErrorClassifier.classify(provider.id, e), emitted.element)
    }
    // A normal return without done set means the stream closed early.
    if (!done.element) {
        throw ProviderException(ProviderError(ErrorKind.NETWORK, "The connection ended before the response completed."), emitted.element)
    }
}
