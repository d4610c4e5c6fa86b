/*
 * Classifies provider failures into an ErrorKind and wraps it in a ProviderError, either from an
 * HTTP status with body and headers or from a thrown exception. The HTTP path pulls the provider's
 * own message with providerMessage and searches it, plus the start of the raw body, with the regex
 * fields. It reads a retry delay from the headers, then picks a kind through an ordered series of
 * status and pattern checks. userMessage turns the kind into a sentence and appends the provider
 * message after Sanitizer.clean.
 */
package com.rendanix.ai.byok

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlin.math.ceil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns provider failures into a [ProviderError] with a user-facing message.
 *
 * Classification looks at the HTTP status first and the provider's own `error` message second,
 * falling back to heuristics over the raw body, because providers disagree about which status
 * codes they use for the same failure.
 */
object ErrorClassifier {

  /**
   * Only consulted for status 400; 401 and 403 count as AUTH without any text check.
   */
  private val invalidKey = Regex(
    "API_KEY_INVALID|API key not valid|invalid[_ ]api[_ ]key|incorrect api key|invalid x-api-key|invalid token|unauthori[sz]ed",
    RegexOption.IGNORE_CASE,
  )
  /**
   * Only consulted for 429, where a match turns a rate limit into QUOTA, e.g. a 429 body
   * containing insufficient_quota.
   */
  private val quota = Regex(
    "insufficient_quota|limit: ?0\\b|quota exceeded|exceeded your current quota|out of credits|insufficient credits|payment required|RESOURCE_EXHAUSTED.*quota",
    RegexOption.IGNORE_CASE,
  )
  /**
   * This and the next two patterns are tried in order for 4xx codes no status branch claimed, so a
   * body matching both context and notFound becomes CONTEXT.
   */
  private val context = Regex(
    "context[_ ]length|maximum context|context window|too many tokens|reduce the length|prompt is too long",
    RegexOption.IGNORE_CASE,
  )
  /**
   * The first alternative needs the word model within 80 period-free characters before the phrase,
   * e.g. "The model foo does not exist".
   */
  private val notFound = Regex(
    "model[^.]{0,80}(not found|does not exist|not exist|is not available|unknown model|no endpoints)|not_found|no such model|NOT_FOUND",
    RegexOption.IGNORE_CASE,
  )
  private val unsupported = Regex(
    "not supported|unsupported|does not support|is not a chat model|only supports|not a valid model for",
    RegexOption.IGNORE_CASE,
  )

  /**
   * Extracts the most useful human-readable message from a provider error body, across the
   * shapes it may take:
   *  - `{"error": {"message": "..."}}` or `{"error": {"code": ...}}`
   *  - `{"error": "..."}`
   *  - `[{"error": {...}}]` (only the first element is read)
   *  - `{"message": "..."}`, `{"detail": "..."}`
   */
  fun providerMessage(body: String?): String? {
    val text = body?.trim().orEmpty()
    if (text.isEmpty()) return null
    // Only bodies starting with a brace or bracket are parsed; null or blank bodies, parse errors
    // and an array whose first element is not an object all give null.
    val root = runCatching {
      when {
        text.startsWith("{") -> JSONObject(text)
        text.startsWith("[") -> JSONArray(text).optJSONObject(0)
        else -> null
      }
    }.getOrNull() ?: return null

    // An error object yields its message, else its code (org.json renders a numeric 429 as "429");
    // if both are blank, lookup falls through to the top-level message and detail.
    when (val error = root.opt("error")) {
      is JSONObject ->
        error.optString("message").ifBlank { error.optString("code") }.takeIf { it.isNotBlank() }?.let { return it }
      is String ->
        if (error.isNotBlank()) return error
      else -> Unit
    }
    root.optString("message").takeIf { it.isNotBlank() }?.let { return it }
    root.optString("detail").takeIf { it.isNotBlank() }?.let { return it }
    return null
  }

  /** Parses a Retry-After value in either delta-seconds or Go-duration ("1m30.5s") form. */
  private fun parseRetryAfter(value: String?): Long? {
    val v = value?.trim().orEmpty()
    if (v.isEmpty()) return null
    // Plain numbers are seconds rounded up, so "2.1" gives 3, and negatives clamp to 0.
    v.toDoubleOrNull()?.let { return ceil(it).toLong().coerceAtLeast(0L) }
    // Only minutes and seconds are recognised; "1h" or "500ms" fail the whole-string match and
    // give null.
    val match = Regex("(?:(\\d+)m)?(\\d+(?:\\.\\d+)?)s").matchEntire(v) ?: return null
    val minutes = match.groupValues[1].toLongOrNull() ?: 0L
    // Example: "1m30.5s" gives 60 * 1 + ceil(30.5) = 91.
    return 60 * minutes + ceil(match.groupValues[2].toDouble()).toLong()
  }

  fun classify(
    providerId: String,
    code: Int,
    body: String?,
    headers: Map<String, String> = emptyMap(),
    secrets: Collection<String> = emptyList(),
  ): ProviderError {
    val raw = body.orEmpty()
    val detail = providerMessage(raw)
    // At most 2000 characters of the raw body are searched, so patterns still match when the body
    // is not parseable JSON.
    val haystack = (detail.orEmpty() + " " + raw.take(2000))
    // Lookups use lowercase keys, so header names must arrive lowercase to be found; retry-after
    // wins over the reset header.
    val retryAfter =
      parseRetryAfter(headers["retry-after"]) ?: parseRetryAfter(headers["x-ratelimit-reset-requests"])

    // Exact status codes are checked first, then body patterns for the remaining 4xx codes; e.g.
    // 400 with "model x does not exist" passes every status branch and becomes NOT_FOUND.
    val kind =
      when {
        code == 401 || code == 403 -> ErrorKind.AUTH
        code == 400 && invalidKey.containsMatchIn(haystack) -> ErrorKind.AUTH
        code == 402 -> ErrorKind.QUOTA
        code == 429 && quota.containsMatchIn(haystack) -> ErrorKind.QUOTA
        code == 429 -> ErrorKind.RATE_LIMIT
        code == 413 -> ErrorKind.CONTEXT
        code == 404 -> ErrorKind.NOT_FOUND
        code == 408 || code == 504 -> ErrorKind.TIMEOUT
        code >= 500 -> ErrorKind.SERVER
        code in 400..499 && context.containsMatchIn(haystack) -> ErrorKind.CONTEXT
        code in 400..499 && notFound.containsMatchIn(haystack) -> ErrorKind.NOT_FOUND
        code in 400..499 && unsupported.containsMatchIn(haystack) -> ErrorKind.UNSUPPORTED
        // 405 becomes UNSUPPORTED only when none of the three patterns matched first.
        code == 405 -> ErrorKind.UNSUPPORTED
        // Any other 4xx is BAD_REQUEST; codes below 400, such as 0 or 200, fall to UNKNOWN.
        code in 400..499 -> ErrorKind.BAD_REQUEST
        else -> ErrorKind.UNKNOWN
      }
    return ProviderError(
      kind = kind,
      message = userMessage(providerId, kind, detail, retryAfter, secrets),
      httpCode = code,
      retryAfterSec = retryAfter,
    )
  }

  /** Builds a ProviderError from a thrown exception (timeouts, DNS failures, resets and others). */
  fun classify(providerId: String, error: Throwable): ProviderError {
    // A ProviderException already carries a classified error, returned as is.
    if (error is ProviderException) return error.error
    // InterruptedIOException is an IOException subclass, so it must precede the IOException branch
    // to map to TIMEOUT.
    val kind =
      when (error) {
        is SocketTimeoutException -> ErrorKind.TIMEOUT
        is InterruptedIOException -> ErrorKind.TIMEOUT
        is UnknownHostException,
        is ConnectException,
        is NoRouteToHostException,
        is SSLException -> ErrorKind.NETWORK
        is IOException -> ErrorKind.NETWORK
        else -> ErrorKind.UNKNOWN
      }
    // No provider detail or retry delay exists here, so the message is only the per-kind sentence.
    return ProviderError(
      kind = kind,
      message = userMessage(providerId, kind, null, null, emptyList()),
    )
  }

  fun userMessage(
    providerId: String,
    kind: ErrorKind,
    detail: String?,
    retryAfter: Long?,
    secrets: Collection<String>,
  ): String {
    // Uses a generic name when the catalog has no entry for providerId.
    val name = ProviderCatalog.get(providerId)?.name ?: "The provider"
    val base =
      when (kind) {
        ErrorKind.AUTH ->
          "$name rejected this key. Check that it was copied completely and is still active." +
            if (providerId == "huggingface") {
              " Hugging Face fine-grained tokens need the \"Make calls to Inference Providers\" permission. Write scopes are not needed."
            } else {
              ""
            }
        ErrorKind.RATE_LIMIT ->
          "$name is rate limiting this key." + if (retryAfter != null) " Retry after $retryAfter s." else " Wait a moment and retry."
        ErrorKind.QUOTA ->
          "$name reports that the quota for this key is exhausted." +
            if (retryAfter != null) " Retry after $retryAfter s." else ""
        ErrorKind.NOT_FOUND -> "$name could not find that model."
        ErrorKind.UNSUPPORTED -> "That model does not support chat requests."
        ErrorKind.BAD_REQUEST -> "$name rejected the request."
        ErrorKind.CONTEXT -> "The conversation is too long for this model."
        ErrorKind.TIMEOUT -> "$name did not respond in time. Check your connection and retry."
        ErrorKind.SERVER -> "$name had a server error. Check your connection and retry."
        ErrorKind.NETWORK -> "Network error. Check your connection and retry."
        ErrorKind.UNKNOWN -> "Unexpected response from $name. Check your connection and retry."
      }
    // A null detail, or a blank result after Sanitizer.clean with the given secrets, leaves only
    // the base sentence.
    val extra = detail?.let { Sanitizer.clean(it, secrets) }?.takeIf { it.isNotBlank() }
    return if (extra == null) base else "$base Provider said: $extra"
  }

  /** Short verb phrase describing a failure of the given kind. */
  fun reasonPhrase(kind: ErrorKind): String =
    when (kind) {
      // Each phrase is worded to follow a subject, e.g. "<name> timed out".
      ErrorKind.AUTH -> "rejected the API key"
      ErrorKind.RATE_LIMIT -> "was rate limited"
      ErrorKind.QUOTA -> "is out of quota"
      ErrorKind.NOT_FOUND -> "is not available"
      ErrorKind.UNSUPPORTED -> "does not support this request"
      ErrorKind.BAD_REQUEST -> "rejected the request"
      ErrorKind.CONTEXT -> "could not fit the conversation"
      ErrorKind.TIMEOUT -> "timed out"
      ErrorKind.SERVER -> "had a server error"
      ErrorKind.NETWORK -> "was unreachable"
      ErrorKind.UNKNOWN -> "failed"
    }
}
