/*
 * Holds a provider's catalog entry and derives its chat endpoint from baseUrl.
 */
package com.rendanix.ai.byok

data class ProviderInfo(
    val id: String,
    val name: String,
    val description: String,
    val keyUrl: String,
    val baseUrl: String,
    val authStyle: AuthStyle,
    val authCheck: AuthCheck,
    val keyPrefix: String?,
    val freeTierNote: Boolean,
) {
    /**
     * Only id "google" gets an extra "/openai" segment before "/chat/completions".
     */
    val chatUrl: String
        get() = if (id == "google") "$baseUrl/openai/chat/completions" else "$baseUrl/chat/completions"
}
