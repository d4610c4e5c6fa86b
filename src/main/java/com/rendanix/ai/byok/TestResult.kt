/*
 * Saves the outcome of one account health check as JSON and reads it back. fromJson returns null
 * when ConnectionStatus.fromCode does not recognise the stored status. A discovered-model entry
 * that cannot be parsed is skipped, and the rest of the result still loads.
 */
package com.rendanix.ai.byok

import org.json.JSONArray
import org.json.JSONObject

/**
 * Result of a single account health check.
 */
data class TestResult(
    val status: ConnectionStatus,
    /** Number of models. */
    val models: Int = 0,
    val usableModel: String? = null,
    val latencyMs: Long? = null,
    val checkedAt: Long = System.currentTimeMillis(),
    /** Human-readable detail. */
    val message: String = "",
    /** Cooldown hint in seconds; stored under the "retryAfter" key. */
    val retryAfterSec: Long? = null,
    /** Discovered models. */
    val discovered: List<ModelInfo> = emptyList(),
) {
    fun toJson(): JSONObject = JSONObject()
        .put("status", status.code)
        .put("models", models)
        .put("checkedAt", checkedAt)
        .put("message", message)
        .apply {
            if (usableModel != null) put("usableModel", usableModel)
            if (latencyMs != null) put("latencyMs", latencyMs)
            if (retryAfterSec != null) put("retryAfter", retryAfterSec)
            put("discovered", JSONArray().apply {
                discovered.forEach { put(it.toJson()) }
            })
        }

    companion object {
        fun fromJson(o: JSONObject): TestResult? {
            val status = ConnectionStatus.fromCode(o.optString("status")) ?: return null
            val discovered = o.optJSONArray("discovered")?.let { a ->
                (0 until a.length()).mapNotNull { i ->
                    runCatching { ModelInfo.fromJson(a.getJSONObject(i)) }.getOrNull()
                }
            }.orEmpty()
            return TestResult(
                status = status,
                models = o.optInt("models"),
                usableModel = o.optString("usableModel").ifBlank { null },
                latencyMs = if (o.has("latencyMs")) o.optLong("latencyMs") else null,
                checkedAt = o.optLong("checkedAt"),
                message = o.optString("message"),
                retryAfterSec = if (o.has("retryAfter")) o.optLong("retryAfter") else null,
                discovered = discovered,
            )
        }
    }
}
