package com.rendanix.ai.byok

import kotlinx.coroutines.flow.Flow

/** Minimal HTTP surface the byok layer needs. */
interface HttpTransport {
    /**
     * Returns once the whole body is read; use stream for incremental pieces.
     */
    suspend fun execute(request: HttpRequest): HttpResponse

    /** Streams a request as a flow of pieces. */
    fun stream(request: HttpRequest): Flow<StreamPiece>
}
