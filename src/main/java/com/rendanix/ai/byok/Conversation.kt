/*
 * Converts a conversation and its messages into one JSON object and rebuilds it, tolerating absent
 * fields and dropping messages that fail to parse.
 */
package com.rendanix.ai.byok

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * A persisted chat conversation, stored as one JSON document.
 */
data class Conversation(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "New chat",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = createdAt,
    val messages: List<StoredMessage> = emptyList(),
) {
    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("title", title)
        .put("createdAt", createdAt)
        .put("updatedAt", updatedAt)
        .put("messages", JSONArray().apply { messages.forEach { put(it.toJson()) } })

    companion object {
        fun fromJson(json: JSONObject): Conversation {
            // A missing messages array yields a conversation with no messages rather than an
            // error.
            val arr = json.optJSONArray("messages") ?: JSONArray()
            // Only id is mandatory, because getString throws when it is absent, while missing
            // timestamps become 0 through optLong.
            return Conversation(
                id = json.getString("id"),
                title = json.optString("title", "New chat"),
                createdAt = json.optLong("createdAt"),
                updatedAt = json.optLong("updatedAt"),
                messages = buildList {
                    // Malformed messages are skipped.
                    for (i in 0 until arr.length()) {
                        // runCatching also catches entries that are not JSON objects, since
                        // getJSONObject throws on those.
                        runCatching { add(StoredMessage.fromJson(arr.getJSONObject(i))) }
                    }
                },
            )
        }
    }
}
