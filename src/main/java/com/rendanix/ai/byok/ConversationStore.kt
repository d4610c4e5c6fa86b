package com.rendanix.ai.byok

/**
 * Persists conversations as individual JSON documents keyed by constrained
 * identifiers; malformed files are skipped, never crashed on.
 */
class ConversationStore(private val files: JsonFileStore) {

    /**
     * Hex digits and hyphens only, 8–64 long. A UUID (36 chars) passes, and dots or slashes
     * cannot, so "$id.json" stays a single file name.
     */
    private val safeId = Regex("^[0-9a-fA-F-]{8,64}$")

    /** Summaries (id + title + updatedAt), newest first. Malformed files are skipped. */
    fun list(): List<ConversationSummary> {
        return files.list().mapNotNull { name ->
            val json = files.read(name) ?: return@mapNotNull null
            // A missing id becomes "", which the filter below drops.
            ConversationSummary(
                id = json.optString("id"),
                title = json.optString("title", "New chat"),
                updatedAt = json.optLong("updatedAt"),
            )
        }.filter { safeId.matches(it.id) }.sortedByDescending { it.updatedAt }
    }

    fun load(id: String): Conversation? {
        if (!safeId.matches(id)) return null
        val json = files.read("$id.json") ?: return null
        return runCatching { Conversation.fromJson(json) }.getOrNull()
    }

    fun save(conversation: Conversation) {
        // Unlike load and delete, a bad id here throws IllegalArgumentException.
        require(safeId.matches(conversation.id))
        files.write("${conversation.id}.json", conversation.toJson())
    }

    fun delete(id: String) {
        if (safeId.matches(id)) files.delete("$id.json")
    }

    companion object {
        /** A short title derived from a prompt. */
        fun titleFrom(prompt: String): String {
            val clean = prompt.trim().replace(Regex("\\s+"), " ")
            // A 60-char prompt becomes its first 47 chars, trailing space trimmed, plus "…", at
            // most 48.
            return if (clean.length <= 48) clean.ifBlank { "New chat" } else clean.take(47).trimEnd() + "…"
        }
    }
}
