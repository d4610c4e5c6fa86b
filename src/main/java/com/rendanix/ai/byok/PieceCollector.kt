package com.rendanix.ai.byok

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

/** Collects transport stream pieces: checks the response head, feeds chunks to the SseParser and routes the events. */
internal class PieceCollector(
    private val provider: ProviderInfo,
    private val key: String,
    private val parser: SseParser,
    private val client: ProviderClient,
    private val emitted: Ref.BooleanRef,
    private val completed: Ref.BooleanRef,
    private val watchdog: Job,
    private val downstream: FlowCollector<String>,
) : FlowCollector<StreamPiece> {
    override suspend fun emit(value: StreamPiece) {
        when (value) {
            // non-2xx status: classify the error from the response head
            is StreamPiece.Head -> if (value.code !in 200..299) throw ProviderException(
                ErrorClassifier.classify(provider.id, value.code, value.errorBody, value.headers, listOf(key)))

            is StreamPiece.Chunk -> for (event in parser.feed(value.text)) {
                // handle returns true when the event ends the stream, which sets completed; its
                // callback runs for each text piece.
                if (client.handle(provider, key, event, emitted.element) {
                        // emitted is set and the watchdog cancelled before emitting, so a slow
                        // downstream cannot trigger a first-token timeout.
                        emitted.element = true; watchdog.cancel(); downstream.emit(it)
                    }) completed.element = true
            }
        }
    }
}
