/*
 * Pairs a provider id with a model id, converting both ways to JSON.
 */
package com.rendanix.ai.byok

import org.json.JSONObject

/** A provider-scoped model reference (identity is providerId + modelId, never modelId alone). */
data class ModelRef(val providerId: String, val modelId: String) {
    /**
     * Provider "a" with model "b" gives the key "a/b".
     */
    val key get() = "$providerId/$modelId"
    fun toJson(): JSONObject = JSONObject().put("provider", providerId).put("model", modelId)

    companion object {
        fun fromJson(o: JSONObject?): ModelRef? {
            if (o == null) return null
            val p = o.optString("provider")
            val m = o.optString("model")
            // A missing or blank field yields null instead of a partial reference.
            return if (p.isBlank() || m.isBlank()) null else ModelRef(p, m)
        }
    }
}
