/*
 * Holds the fixed list of provider definitions and lookup helpers built from it. The id constants
 * key both the list and the byId map, so lookups succeed only for listed ids. Key-page urls are
 * checked against a set drawn from the same list. Format hints compare a key with the provider's
 * expected prefix, and authHeader turns a provider's auth style into the header that carries its
 * key.
 */
package com.rendanix.ai.byok

/** Built-in provider catalog. */
object ProviderCatalog {
    const val GOOGLE = "google"
    const val GROQ = "groq"
    const val MISTRAL = "mistral"
    const val HUGGINGFACE = "huggingface"
    const val NVIDIA = "nvidia"
    const val OPENROUTER = "openrouter"

    const val HF_PERMISSION_NOTE =
        "Hugging Face fine-grained tokens need the \"Make calls to Inference Providers\" " +
            "permission. Write scopes are not needed."

    /** Note for providers that advertise a free tier. */
    const val FREE_TIER_NOTE = "Provider advertises a free tier — limits apply"

    /**
     * Each id should be unique: associateBy below keeps only the last entry for a repeated id. Any
     * keyUrl listed here is accepted by the key-page checks.
     */
    val all: List<ProviderInfo> = listOf(
        ProviderInfo(
            id = GOOGLE, name = "Google AI Studio",
            description = "Gemini models with a Google AI Studio key.",
            keyUrl = "https://aistudio.google.com/apikey",
            baseUrl = "https://generativelanguage.googleapis.com/v1beta",
            authStyle = AuthStyle.GOOGLE_API_KEY, authCheck = AuthCheck.MODELS_LIST,
            keyPrefix = "AIza", freeTierNote = true,
        ),
        ProviderInfo(
            id = GROQ, name = "Groq",
            description = "Low-latency inference for open models.",
            keyUrl = "https://console.groq.com/keys",
            baseUrl = "https://api.groq.com/openai/v1",
            authStyle = AuthStyle.BEARER, authCheck = AuthCheck.MODELS_LIST,
            keyPrefix = "gsk_", freeTierNote = true,
        ),
        ProviderInfo(
            id = MISTRAL, name = "Mistral AI",
            description = "Mistral and Codestral models from La Plateforme.",
            keyUrl = "https://console.mistral.ai/",
            baseUrl = "https://api.mistral.ai/v1",
            authStyle = AuthStyle.BEARER, authCheck = AuthCheck.MODELS_LIST,
            keyPrefix = null, freeTierNote = true,
        ),
        ProviderInfo(
            id = HUGGINGFACE, name = "Hugging Face",
            description = "Open models through the Inference Providers router.",
            keyUrl = "https://huggingface.co/settings/tokens",
            baseUrl = "https://router.huggingface.co/v1",
            authStyle = AuthStyle.BEARER, authCheck = AuthCheck.HF_WHOAMI,
            keyPrefix = "hf_", freeTierNote = true,
        ),
        ProviderInfo(
            id = NVIDIA, name = "NVIDIA NIM",
            description = "Hosted NIM endpoints for open models.",
            keyUrl = "https://build.nvidia.com/",
            baseUrl = "https://integrate.api.nvidia.com/v1",
            authStyle = AuthStyle.BEARER, authCheck = AuthCheck.NONE,
            keyPrefix = "nvapi-", freeTierNote = true,
        ),
        ProviderInfo(
            id = OPENROUTER, name = "OpenRouter",
            description = "One key for many model providers, including free models.",
            keyUrl = "https://openrouter.ai/keys",
            baseUrl = "https://openrouter.ai/api/v1",
            authStyle = AuthStyle.BEARER, authCheck = AuthCheck.OPENROUTER_KEY,
            keyPrefix = "sk-or-", freeTierNote = true,
        ),
    )

    private val byId = all.associateBy { it.id }
    /**
     * Set of every listed key url; keyPageFor and isAllowedKeyPage accept only its members, never
     * a url composed at runtime.
     */
    private val keyPages = all.map { it.keyUrl }.toSet()

    fun get(id: String): ProviderInfo? = byId[id]

    /**
     * Throws IllegalArgumentException for ids not in the catalog, where get returns null instead.
     */
    fun require(id: String): ProviderInfo = requireNotNull(byId[id]) { "Unknown provider" }

    /**
     * Returns the catalog key-page url for a provider, only if the catalog itself lists it;
     * never builds a url from provider data.
     */
    fun keyPageFor(id: String): String? = byId[id]?.keyUrl?.takeIf { it in keyPages }

    /** True only for urls the catalog itself vouches for. */
    fun isAllowedKeyPage(url: String): Boolean = url in keyPages

    /** Display-only hint; never blocks saving. */
    fun formatHint(id: String, key: String): String? {
        // Unknown ids and providers whose keyPrefix is null never get a hint.
        val prefix = byId[id]?.keyPrefix ?: return null
        // Surrounding whitespace is ignored, so a pasted key with spaces still matches its prefix;
        // an empty key gets no hint.
        val trimmed = key.trim()
        if (trimmed.isEmpty() || trimmed.startsWith(prefix)) return null
        // The !! holds because the prefix lookup above already found this id.
        return "${byId[id]!!.name} keys usually start with \"$prefix\". You can still save it."
    }

    /** The header a provider's key travels in. */
    fun authHeader(provider: ProviderInfo, key: String): Pair<String, String> = when (provider.authStyle) {
        // The key follows the word Bearer in the Authorization header.
        AuthStyle.BEARER -> "Authorization" to "Bearer $key"
        // This style sends the bare key in its own header; the when is exhaustive, so a new
        // AuthStyle needs a branch here.
        AuthStyle.GOOGLE_API_KEY -> "x-goog-api-key" to key
    }
}
