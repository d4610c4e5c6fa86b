/*
 * Saves a chat message as an org.json object and reads it back. toJson writes every field and adds
 * model and error only when they are non-null. fromJson reads the fields back leniently: it
 * creates a new id when the stored one is missing or blank, and it loads a STREAMING status as
 * STOPPED.
 */
package com.rendanix.ai.byok

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * One message in a BYOK chat. Messages may carry the [ModelRef] that produced them.
 */
data class StoredMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: String,
    val content: String,
    /** The model that produced this message, if any. */
    val model: ModelRef? = null,
    val status: MessageStatus = MessageStatus.COMPLETE,
    val error: String? = null,
    val notices: List<String> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(),
) {
    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("role", role)
        .put("content", content)
        .put("status", status.code)
        .put("createdAt", createdAt)
        .put("notices", JSONArray(notices))
        .apply {
            if (model != null) put("model", model.toJson())
            // fromJson turns a missing or blank error into null, so an empty-string error does not
            // survive a round trip.
            if (error != null) put("error", error)
        }

    companion object {
        /**
         * optString gives an empty string for an absent key and optLong gives 0, so a missing role
         * or content loads as empty and a missing createdAt loads as 0.
         */
        fun fromJson(o: JSONObject): StoredMessage = StoredMessage(
            id = o.optString("id").ifBlank { UUID.randomUUID().toString() },
            role = o.optString("role"),
            content = o.optString("content"),
            model = ModelRef.fromJson(o.optJSONObject("model")),
            // A message persisted while still streaming is loaded as stopped.
            status = MessageStatus.fromCode(o.optString("status")).let {
                if (it == MessageStatus.STREAMING) MessageStatus.STOPPED else it
            },
            error = o.optString("error").ifBlank { null },
            notices = o.optJSONArray("notices")?.let { a ->
                (0 until a.length()).map { i -> a.optString(i) }
            }.orEmpty(),
            createdAt = o.optLong("createdAt"),
        )
    }
}
