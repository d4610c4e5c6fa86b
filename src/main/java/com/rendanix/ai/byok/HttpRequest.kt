package com.rendanix.ai.byok

/** Everything needed to issue one HTTP call. */
data class HttpRequest(
  val method: String,
  val url: String,
  val headers: Map<String, String> = emptyMap(),
  val body: String? = null,
  val timeoutMs: Long = 20_000L,
)
