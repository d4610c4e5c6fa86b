/*
 * Runs the watchdog-guarded stream collection inside a fresh coroutine scope, sending parsed text
 * to this collector.
 */
package com.rendanix.ai.byok

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<String>.streamChatScope(
    client: ProviderClient,
    request: HttpRequest,
    parser: SseParser,
    provider: ProviderInfo,
    key: String,
    emitted: Ref.BooleanRef,
    completed: Ref.BooleanRef,
    firstTokenTimeoutMs: Long,
) {
    // If the watchdog throws TIMEOUT, the scope fails, cancels the collection and rethrows it
    // here.
    coroutineScope {
        collectWithWatchdog(
            client, request, parser, provider, key,
            emitted, completed, firstTokenTimeoutMs, this@streamChatScope)
    }
}
