/*
 * Buffered response data; ok is true for any status from 200 through 299.
 */
package com.rendanix.ai.byok

/** One non-streaming response. */
data class HttpResponse(val code: Int, val body: String, val headers: Map<String, String> = emptyMap()) {
    val ok: Boolean get() = code in 200..299
}
