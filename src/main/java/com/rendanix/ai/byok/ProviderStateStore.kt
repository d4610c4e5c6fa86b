package com.rendanix.ai.byok

/** Persists each provider's last test result and the routing config. */
interface ProviderStateStore {
    fun loadResults(): Map<String, TestResult>

    /** A null result removes the provider's entry. */
    fun saveResult(providerId: String, result: TestResult?)

    fun loadRouting(): RoutingConfig

    fun saveRouting(config: RoutingConfig)
}
