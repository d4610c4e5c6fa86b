package com.rendanix.ai.byok

internal object ProviderClient1 {
    /**
     * Current wall-clock time in milliseconds since the Unix epoch.
     */
    operator fun invoke(): Long = System.currentTimeMillis()
}
