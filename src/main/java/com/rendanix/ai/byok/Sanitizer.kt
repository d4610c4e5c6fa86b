package com.rendanix.ai.byok

/**
 * Removes secrets from strings, collapses whitespace, and bounds their length.
 *
 * This is best-effort by nature: an unknown key shape could slip through the
 * pattern list.
 */
object Sanitizer {

    /**
     * The replacement "[redacted]" has no run long enough for any later pattern here to match
     * again.
     */
    private val keyShapes: List<Regex> = listOf(
        Regex("AIza[0-9A-Za-z_\\-]{8,}"),        // Google / Gemini
        Regex("gsk_[0-9A-Za-z]{6,}"),            // Groq
        Regex("hf_[0-9A-Za-z]{6,}"),             // HuggingFace
        Regex("nvapi-[0-9A-Za-z_\\-]{6,}"),      // NVIDIA API
        Regex("sk-or-[0-9A-Za-z_\\-]{6,}"),      // OpenRouter
        Regex("sk-[0-9A-Za-z_\\-]{16,}"),        // OpenAI / generic sk-
        Regex("(?i)bearer\\s+[^\\s\"']+"),       // Authorization echoes
        Regex("[0-9A-Za-z_\\-]{32,}"),           // long opaque tokens, last resort
    )

    /**
     * [secrets] of at least four characters are removed by exact match first,
     * so even a key shape the pattern list does not know is gone.
     */
    fun clean(text: String, secrets: Collection<String> = emptyList()): String {
        var out = text
        // Exact secrets go first so a pattern cannot redact part of a secret and leave fragments
        // the exact match then misses. Values shorter than four characters are skipped because
        // they would match ordinary text.
        for (s in secrets.filter { it.length >= 4 }) out = out.replace(s, "[redacted]")
        for (re in keyShapes) out = re.replace(out, "[redacted]")
        out = out.replace(Regex("\\s+"), " ").trim()
        // 199 characters plus the ellipsis caps the result at 200. trimEnd can make it shorter.
        return if (out.length > 200) out.take(199).trimEnd() + "…" else out
    }
}
