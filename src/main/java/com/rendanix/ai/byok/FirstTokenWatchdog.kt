package com.rendanix.ai.byok

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Waits for the first-token timeout and throws TIMEOUT if no output has been emitted by then.
 * Launched before the stream is collected and cancelled once output arrives or the stream ends.
 */
internal suspend fun firstTokenWatchdog(
    timeoutMs: Long,
    emitted: Ref.BooleanRef,
    provider: ProviderInfo,
) {
    // Cancelling during this delay ends the watchdog without throwing.
    delay(timeoutMs)
    // Integer division: 1500 ms reads as "1 s", and under 1000 ms reads as "0 s".
    if (!emitted.element) throw ProviderException(ProviderError(
        ErrorKind.TIMEOUT,
        "${provider.name} did not start responding within ${timeoutMs / 1000} s.",
    ))
}
