package com.rendanix.ai.byok

import org.json.JSONArray
import org.json.JSONObject

/**
 * Decodes one server-sent event of a streamed chat completion into typed
 * [ChatChunk]s, interpreting the choices delta, the finish reason, the error
 * envelope, and the `[DONE]` sentinel. A single event can carry several chunks
 * (e.g. a delta followed by its finish reason); empty events decode to none.
 */
internal object ChatStreamDecoder {
    fun decode(event: SseEvent): List<ChatChunk> {
        val payload = event.data.trim()
        // Checked before parsing because the sentinel is not JSON.
        if (payload == "[DONE]") return listOf(ChatChunk.Done)
        if (payload.isEmpty()) return emptyList()

        val json = runCatching {
            // An array payload is reduced to its first object; parse failures become null.
            if (payload.startsWith("[")) JSONArray(payload).optJSONObject(0) else JSONObject(payload)
        }.getOrNull()
            ?: return if (event.event == "error")
                listOf(ChatChunk.Error("The provider reported an error while streaming.", null))
            else emptyList()

        val errorField = json.opt("error")
        // Errors win over choices: any error ends decoding with exactly one Error chunk.
        if (event.event == "error" || errorField != null) {
            val errObject = errorField as? JSONObject
            val message = when {
                errObject != null -> errObject.optString("message")
                errorField is String -> errorField
                else -> json.optString("message")
            }.ifBlank { "The provider reported an error while streaming." }
            // Accepts a numeric or string code, e.g. "429" gives 429; otherwise status, where
            // optInt's 0 default means absent.
            val code = errObject?.opt("code")?.let { (it as? Number)?.toInt() ?: it.toString().toIntOrNull() }
                ?: errObject?.optInt("status")?.takeIf { it > 0 }
            return listOf(ChatChunk.Error(message, code))
        }

        val choices = json.optJSONArray("choices") ?: return emptyList()
        val out = mutableListOf<ChatChunk>()
        for (i in 0 until choices.length()) {
            val choice = choices.optJSONObject(i) ?: continue
            // Streamed choices carry delta, complete ones carry message.
            val delta = choice.optJSONObject("delta") ?: choice.optJSONObject("message")
            val content = delta?.opt("content")
            // Empty content is skipped; a choice's Delta always precedes its Finish.
            if (content is String && content.isNotEmpty()) out.add(ChatChunk.Delta(content))
            val finish = choice.opt("finish_reason")
            if (finish is String && finish.isNotBlank()) out.add(ChatChunk.Finish(finish))
        }
        return out
    }
}
