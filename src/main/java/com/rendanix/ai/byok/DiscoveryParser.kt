/*
 * Turns the JSON body of a provider's model-listing response into ModelInfo records, and orders
 * such records for probing. parse chooses one reader by providerId. Each reader walks the array
 * under "models" or "data" through objects, drops entries with blank ids (and, for some providers,
 * entries marked or named as non-chat), and fills in display name, context size, free status and
 * tool support where the response carries them. probeOrder works on an already-parsed list and
 * sorts it by tiers derived from ids and free status.
 */
package com.rendanix.ai.byok

import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.Regex
import kotlin.text.RegexOption

object DiscoveryParser {

    fun parse(providerId: String, body: String): List<ModelInfo> {
        // A malformed body yields an empty list rather than an exception, as does an unknown
        // providerId in the when below.
        val root = runCatching { JSONObject(body) }.getOrNull() ?: return emptyList()
        val result = when (providerId) {
            "google" -> google(root)
            "groq" -> groq(root)
            "nvidia" -> nvidia(root)
            "openrouter" -> openrouter(root)
            "mistral" -> mistral(root)
            "huggingface" -> huggingface(root)
            else -> emptyList()
        }
        // distinctBy keeps the first entry for each id, so a later duplicate is dropped along with
        // its own fields.
        return result.distinctBy { it.id }
    }

    /** /models responses are objects whose array is under "data" (or "models"). */
    private fun objects(array: JSONArray?): List<JSONObject> =
        array?.let { (0 until it.length()).mapNotNull { i -> it.optJSONObject(i) } } ?: emptyList()

    private fun google(root: JSONObject): List<ModelInfo> =
        objects(root.optJSONArray("models")).mapNotNull { m ->
            val methods = m.optJSONArray("supportedGenerationMethods")
            // A model with no supportedGenerationMethods array counts as non-chat and is skipped.
            val chat = methods != null && (0 until methods.length()).any {
                methods.optString(it) == "generateContent"
            }
            // For example, "models/gemini-x" becomes "gemini-x"; names without the prefix pass
            // through unchanged.
            val id = m.optString("name").removePrefix("models/")
            if (!chat || id.isBlank()) null
            else ModelInfo("google", id, m.optString("displayName").ifBlank { id }, m.intOrNull("inputTokenLimit"))
        }

    /**
     * A missing "active" key counts as active, so only an explicit false drops the model.
     */
    private fun groq(root: JSONObject): List<ModelInfo> =
        objects(root.optJSONArray("data")).mapNotNull { m ->
            val id = m.optString("id")
            // Skip inactive models and non-text families living on the same endpoint.
            if (id.isBlank() || (m.has("active") && !m.optBoolean("active", true)) || id.contains(NON_CHAT_GROQ)) null
            else ModelInfo("groq", id, id, m.intOrNull("context_window"))
        }

    private fun mistral(root: JSONObject): List<ModelInfo> =
        objects(root.optJSONArray("data")).mapNotNull { m ->
            val id = m.optString("id")
            val cap = m.optJSONObject("capabilities")
            // Without a capabilities object whose completion_chat is true, the model is dropped.
            val chat = cap != null && cap.optBoolean("completion_chat", false)
            // The takeIf turns a literal "null" name text into the id.
            if (id.isBlank() || !chat) null
            else ModelInfo(
                "mistral", id,
                m.optString("name").ifBlank { id }.takeIf { it != "null" } ?: id,
                m.intOrNull("max_context_length"),
                supportsTools = m.optJSONObject("capabilities")?.let {
                    // Leaving the flag null when the key is absent keeps "unknown" distinct from
                    // false.
                    if (it.has("function_calling")) it.optBoolean("function_calling") else null
                },
            )
        }

    private fun huggingface(root: JSONObject): List<ModelInfo> =
        objects(root.optJSONArray("data")).mapNotNull { m ->
            val id = m.optString("id")
            if (id.isBlank()) return@mapNotNull null
            val providers = objects(m.optJSONArray("providers"))
            // Context length is the largest positive context_length across providers; for example,
            // 8192 and 32768 give 32768, and no reports give null.
            ModelInfo(
                "huggingface", id, id,
                providers.mapNotNull { it.intOrNull("context_length") }.maxOrNull(),
                // A model is tool-capable if at least one backing provider is.
                supportsTools = providers.mapNotNull {
                    // Providers without the key are ignored; if none report it, supportsTools is
                    // null.
                    if (it.has("supports_tools")) it.optBoolean("supports_tools") else null
                }.let { flags -> if (flags.isEmpty()) null else flags.any { it } },
            )
        }

    private fun nvidia(root: JSONObject): List<ModelInfo> =
        objects(root.optJSONArray("data")).mapNotNull { m ->
            val id = m.optString("id")
            // The match is an unanchored, case-insensitive substring test, so an id containing
            // "embed" anywhere is dropped.
            if (id.isBlank() || id.contains(NON_CHAT_NVIDIA)) null
            else ModelInfo("nvidia", id, id)
        }

    private fun openrouter(root: JSONObject): List<ModelInfo> =
        objects(root.optJSONArray("data")).mapNotNull { m ->
            val id = m.optString("id")
            if (id.isBlank() || id == "openrouter/auto") return@mapNotNull null // router alias
            val pricing = m.optJSONObject("pricing")
            // FREE needs both prices to read exactly "0", so a price written as "0.0" falls
            // through to PAID.
            val free = when {
                pricing == null -> FreeStatus.UNKNOWN
                pricing.optString("prompt") == "0" && pricing.optString("completion") == "0" ->
                    FreeStatus.FREE
                // A pricing object with neither key is UNKNOWN; one key present and non-zero gives
                // PAID.
                !pricing.has("prompt") && !pricing.has("completion") -> FreeStatus.UNKNOWN
                else -> FreeStatus.PAID
            }
            // With no supported_parameters array, supportsTools stays null instead of false.
            val params = m.optJSONArray("supported_parameters")
            ModelInfo(
                "openrouter", id,
                m.optString("name").ifBlank { id },
                m.intOrNull("context_length"),
                free,
                supportsTools = params?.let { p ->
                    (0 until p.length()).any { p.optString(it) == "tools" }
                },
            )
        }

    /**
     * Order for the pick-time probe: free models (including OpenRouter `:free`
     * variants) first, then small-and-fast families (flash/mini/small), then
     * everything else. Within each tier, models whose ids mark them as awkward
     * for generic prompts go last; ties keep the original order.
     */
    fun probeOrder(models: List<ModelInfo>): List<ModelInfo> {
        fun rank(m: ModelInfo): Int {
            val free = m.free == FreeStatus.FREE || m.id.endsWith(":free")
            return when {
                free -> 0
                // For example, "llama-3.1-8b-instant" gets rank 1 through "-8b-", while
                // "gemini-pro" gets rank 2.
                SMALL.containsMatchIn(m.id) -> 1
                else -> 2
            }
        }
        // AWKWARD is unanchored, so it also matches inside longer words, e.g. "exp" within
        // "express".
        fun awkward(m: ModelInfo) = if (m.id.contains(AWKWARD)) 1 else 0
        // Sort keys are tier, then awkwardness, then original index, so ties keep input order.
        return models.withIndex()
            .sortedWith(compareBy<IndexedValue<ModelInfo>>({ rank(it.value) }, { awkward(it.value) }, { it.index }))
            .map { it.value }
    }

    private val NON_CHAT_GROQ = Regex("whisper|tts|guard", RegexOption.IGNORE_CASE)
    private val NON_CHAT_NVIDIA = Regex("embed|rerank|retriever", RegexOption.IGNORE_CASE)
    // Tokens must stand between separators or string ends, so "gemini" is not read as "mini".
    private val SMALL = Regex("(^|[-_/:])(flash|mini|small|instant|8b|lite)([-_.:]|$)", RegexOption.IGNORE_CASE)
    private val AWKWARD = Regex(
        "tts|image|audio|live|embed|vision|guard|transcribe|realtime|search|preview|exp",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Absent keys, JSON nulls, zero or negative values and non-numeric text (which optInt reads as
     * 0) all become null.
     */
    private fun JSONObject.intOrNull(name: String): Int? =
        if (has(name) && !isNull(name)) optInt(name).takeIf { it > 0 } else null
}
