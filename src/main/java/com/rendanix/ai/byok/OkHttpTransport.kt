package com.rendanix.ai.byok

import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * [HttpTransport] over OkHttp. Each request's timeoutMs bounds connecting and every single read,
 * not the whole call, so a stream may run as long as data keeps arriving. Header names are
 * lower-cased.
 */
class OkHttpTransport(private val client: OkHttpClient = OkHttpClient()) : HttpTransport {

    override suspend fun execute(request: HttpRequest): HttpResponse = withContext(Dispatchers.IO) {
        call(request).execute().use { response ->
            HttpResponse(response.code, response.body?.string().orEmpty(), headers(response))
        }
    }

    /**
     * Emits the head, then the body as text in the pieces it arrives in. A non-2xx head carries
     * the whole error body and nothing follows it. Cancelling the collector cancels the call.
     */
    override fun stream(request: HttpRequest): Flow<StreamPiece> = callbackFlow {
        val call = call(request)
        launch(Dispatchers.IO) {
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) {
                        send(StreamPiece.Head(response.code, headers(response), response.body?.string()))
                        return@use
                    }
                    send(StreamPiece.Head(response.code, headers(response)))
                    // The decoder keeps a multi-byte character split across reads until it is whole.
                    val reader = InputStreamReader(response.body!!.byteStream(), Charsets.UTF_8)
                    val buffer = CharArray(8192)
                    while (true) {
                        val n = reader.read(buffer)
                        if (n < 0) break
                        if (n > 0) send(StreamPiece.Chunk(String(buffer, 0, n)))
                    }
                }
                channel.close()
            } catch (e: IOException) {
                channel.close(e)
            }
        }
        awaitClose { call.cancel() }
    }

    private fun call(request: HttpRequest): Call {
        val builder = Request.Builder().url(request.url)
            .method(request.method, request.body?.toRequestBody())
        request.headers.forEach { (name, value) -> builder.header(name, value) }
        val timed = client.newBuilder()
            .connectTimeout(request.timeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(request.timeoutMs, TimeUnit.MILLISECONDS)
            .build()
        return timed.newCall(builder.build())
    }

    private fun headers(response: Response): Map<String, String> =
        response.headers.associate { (name, value) -> name.lowercase() to value }
}
