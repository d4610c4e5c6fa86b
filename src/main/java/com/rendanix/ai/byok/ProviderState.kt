package com.rendanix.ai.byok

/**
 * One provider card: catalog info, the stored key's display hint (null when no key is stored),
 * the last test result and whether a test is running.
 */
data class ProviderState(
    val info: ProviderInfo,
    val keyHint: String? = null,
    val result: TestResult? = null,
    val testing: Boolean = false,
) {
    /** Only a CONNECTED result counts; a stored but untested key does not. */
    val connected: Boolean get() = result?.status == ConnectionStatus.CONNECTED

    /** CHECKING while a test runs, NOT_CONNECTED without a key or result, else the result's status. */
    val status: ConnectionStatus
        get() = when {
            testing -> ConnectionStatus.CHECKING
            keyHint == null -> ConnectionStatus.NOT_CONNECTED
            else -> result?.status ?: ConnectionStatus.NOT_CONNECTED
        }
}
