package com.rendanix.ai.byok

import org.json.JSONObject

/**
 * A model offered by a provider. The same model id from two providers is two different
 * models; [ref] carries the (providerId, id) pair.
 */
data class ModelInfo(
    val providerId: String,
    val id: String,
    val displayName: String = id,
    val contextWindow: Int? = null,
    val free: FreeStatus = FreeStatus.UNKNOWN,
    val supportsTools: Boolean? = null,
) {
    val ref: ModelRef get() = ModelRef(providerId, id)

    /**
     * Context and tools are written only when non-null, so fromJson can use has() to restore null.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("provider", providerId).put("id", id).put("name", displayName).put("free", free.code)
        .also { o ->
            contextWindow?.let { o.put("context", it) }
            supportsTools?.let { o.put("tools", it) }
        }

    companion object {
        /**
         * Throws if provider or id is missing; a blank or missing name falls back to the id, as
         * the constructor default does.
         */
        fun fromJson(o: JSONObject) = ModelInfo(
            providerId = o.getString("provider"), id = o.getString("id"),
            displayName = o.optString("name").ifBlank { o.getString("id") },
            contextWindow = if (o.has("context")) o.optInt("context") else null,
            free = FreeStatus.fromCode(o.optString("free")),
            supportsTools = if (o.has("tools")) o.optBoolean("tools") else null,
        )
    }
}
