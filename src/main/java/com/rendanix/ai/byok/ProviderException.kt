package com.rendanix.ai.byok

/**
 * The exception message is always error.message.
 */
class ProviderException(
    val error: ProviderError,
    /** True if output was already emitted before the failure. */
    val partialOutput: Boolean = false,
) : Exception(error.message)
