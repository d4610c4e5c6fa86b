package com.rendanix.ai.byok

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Launches the first-token watchdog, collects the transport stream and flushes the parser. */
internal suspend fun CoroutineScope.collectWithWatchdog(
    client: ProviderClient,
    request: HttpRequest,
    parser: SseParser,
    provider: ProviderInfo,
    key: String,
    emitted: Ref.BooleanRef,
    completed: Ref.BooleanRef,
    firstTokenTimeoutMs: Long,
    downstream: FlowCollector<String>,
) {
    // the watchdog runs alongside the stream until output arrives
    val watchdog = launch { firstTokenWatchdog(firstTokenTimeoutMs, emitted, provider) }
    // A TIMEOUT thrown by the watchdog fails the enclosing scope, which cancels this collection.
    try {
        // Suspends until the transport stream ends, and any error from PieceCollector propagates
        // after the finally block.
        client.transport.stream(request).collect(
            PieceCollector(provider, key, parser, client, emitted, completed, watchdog, downstream))
        // flush events left in the parser buffer
        for (event in parser.finish()) {
            // Flushed events emit directly, and the finally block handles watchdog cancellation.
            if (client.handle(provider, key, event, emitted.element) {
                    downstream.emitTextOnly(emitted, it)
                }) completed.element = true
        }
    } finally {
        // stop the watchdog on both normal and exceptional exit
        watchdog.cancel()
    }
}
