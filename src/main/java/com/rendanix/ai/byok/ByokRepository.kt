/*
 * Keeps an in-memory list of per-provider state, seeded from ProviderCatalog, and a routing
 * config, both exposed as read-only StateFlows. load fills both once from KeyVault hints and
 * ProviderStateStore on the io dispatcher. The save, remove, test and failure paths write to the
 * vault or store first and then patch the matching list entry through mutate. Removing a key also
 * rewrites routing through setRouting. The model and latency queries read only the current list
 * snapshot.
 */
package com.rendanix.ai.byok

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class ByokRepository(
    private val vault: KeyVault,
    private val state: ProviderStateStore,
    val client: ProviderClient,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * Starts with one entry per catalog provider and no key data, so observers see the full list
     * before load runs.
     */
    private val _providers = MutableStateFlow(
        ProviderCatalog.all.map { ProviderState(info = it) },
    )
    val providers: StateFlow<List<ProviderState>> = _providers.asStateFlow()

    private val _routing = MutableStateFlow(RoutingConfig())
    val routing: StateFlow<RoutingConfig> = _routing.asStateFlow()

    /**
     * Set only after both flows are filled, and volatile so a later call on another thread sees it
     * and skips reloading.
     */
    @Volatile private var loaded = false

    /** Load hints, cached test results and routing off the caller's thread. Idempotent. */
    suspend fun load() = withContext(io) {
        if (loaded) return@withContext
        val cached = state.loadResults()
        _providers.value = ProviderCatalog.all.map { info ->
            val hint = vault.hint(info.id)
            // A cached result is kept only when vault.has returns true for that id, so a key that
            // is gone shows no old result.
            ProviderState(
                info = info,
                keyHint = hint,
                result = cached[info.id]?.takeIf { vault.has(info.id) },
            )
        }
        _routing.value = state.loadRouting()
        loaded = true
    }

    fun provider(id: String): ProviderState? = _providers.value.firstOrNull { it.info.id == id }

    private fun mutate(id: String, transform: (ProviderState) -> ProviderState) {
        // An id that matches no entry leaves the list unchanged; update may rerun transform under
        // contention.
        _providers.update { list -> list.map { if (it.info.id == id) transform(it) else it } }
    }

    suspend fun saveKey(id: String, key: String, testedResult: TestResult? = null) = withContext(io) {
        vault.save(id, key)
        state.saveResult(id, testedResult)
        // The hint is read back from the vault after the save. A null testedResult clears any
        // earlier result, both stored and in memory.
        mutate(id) { it.copy(keyHint = vault.hint(id), result = testedResult) }
    }

    suspend fun removeKey(id: String) = withContext(io) {
        vault.remove(id)
        state.saveResult(id, null)
        // testing is reset as well, so a probe still running for this provider does not leave it
        // marked as testing.
        mutate(id) { it.copy(keyHint = null, result = null, testing = false) }
        // Drop every routing reference to the removed provider.
        setRouting(
            _routing.value.run {
                // Custom routes and role pins naming this id are dropped, and all others are kept.
                copy(
                    custom = custom.filterNot { it.providerId == id },
                    rolePins = rolePins.filterValues { it.providerId != id },
                )
            },
        )
    }

    /** One-shot probe of an unsaved key — nothing is stored. */
    suspend fun testDraft(id: String, key: String): TestResult = withContext(io) {
        client.testConnection(id, key)
    }

    /** Re-probe a stored key and persist the outcome. */
    suspend fun test(id: String): TestResult = withContext(io) {
        val key = vault.read(id)
        // Without a stored key, no probe runs and nothing is persisted, but the list entry loses
        // its hint and result.
        if (key == null) {
            val missing = TestResult(ConnectionStatus.NOT_CONNECTED, message = "No key stored.")
            mutate(id) { it.copy(keyHint = null, result = null) }
            return@withContext missing
        }
        mutate(id) { it.copy(testing = true) }
        // finally clears testing even when testConnection throws; the exception then propagates
        // and no result is saved.
        val result = try {
            client.testConnection(id, key)
        } finally {
            mutate(id) { it.copy(testing = false) }
        }
        state.saveResult(id, result)
        mutate(id) { it.copy(result = result, testing = false) }
        result
    }

    /** Stored key in plaintext, or null if none is stored. */
    fun storedKey(id: String): String? = vault.read(id)

    suspend fun setRouting(config: RoutingConfig) = withContext(io) {
        // Persisting first means a failing saveRouting leaves the flow unchanged.
        state.saveRouting(config)
        _routing.value = config
    }

    /**
     * Feed a live-call failure back into the persisted TestResult of a provider
     * that already has one.
     */
    suspend fun markFailure(id: String, error: ProviderError) = withContext(io) {
        // An unknown id or a provider without a result returns early and writes nothing.
        val prev = provider(id)?.result ?: return@withContext
        // Other fields of prev, such as discovered models, carry over; only status, time, message
        // and retry delay change.
        val result = prev.copy(
            status = error.kind.toStatus(),
            checkedAt = System.currentTimeMillis(),
            message = error.message,
            retryAfterSec = error.retryAfterSec,
        )
        state.saveResult(id, result)
        mutate(id) { it.copy(result = result) }
    }

    /** Models discovered across all connected providers. */
    fun availableModels(): List<ModelInfo> =
        _providers.value.filter { it.connected }.flatMap { it.result?.discovered.orEmpty() }

    /** The usable model of each connected provider. */
    fun verifiedModels(): Set<ModelRef> =
        _providers.value.filter { it.connected }
            .mapNotNull { p -> p.result?.usableModel?.let { ModelRef(p.info.id, it) } }
            .toSet()

    /** Measured latency of each connected provider, keyed by provider id. */
    fun latencies(): Map<String, Long> =
        _providers.value.filter { it.connected }
            .mapNotNull { p -> p.result?.latencyMs?.let { p.info.id to it } }
            .toMap()
}
