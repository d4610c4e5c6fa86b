/*
 * Describes a provider failure: kind, message, optional HTTP status and retry-after seconds.
 */
package com.rendanix.ai.byok

data class ProviderError(
    val kind: ErrorKind,
    val message: String,
    val httpCode: Int? = null,
    val retryAfterSec: Long? = null,
)
