/*
 * Persists per-provider test results as one JSON object in providers.json, keyed by provider id,
 * and the routing config in routing.json, through JsonFileStore.
 */
package com.rendanix.ai.byok

import org.json.JSONObject

/** File-backed state store keeping each provider's result and the whole routing blob. */
class FileProviderStateStore(private val files: JsonFileStore) : ProviderStateStore {
  override fun loadResults(): Map<String, TestResult> {
    val root = files.read("providers.json") ?: return emptyMap()
    // Entries that are not objects, or that TestResult.fromJson rejects, are skipped.
    return root.keys().asSequence().mapNotNull { id ->
      root.optJSONObject(id)?.let { TestResult.fromJson(it)?.let { result -> id to result } }
    }.toMap()
  }

  override fun saveResult(providerId: String, result: TestResult?) {
    // Rewrites the whole file each time; a null result removes that provider's entry.
    val root = files.read("providers.json") ?: JSONObject()
    if (result == null) root.remove(providerId) else root.put(providerId, result.toJson())
    files.write("providers.json", root)
  }

  override fun loadRouting(): RoutingConfig =
    files.read("routing.json")?.let { RoutingConfig.fromJson(it) } ?: RoutingConfig()

  override fun saveRouting(config: RoutingConfig) {
    files.write("routing.json", config.toJson())
  }
}
