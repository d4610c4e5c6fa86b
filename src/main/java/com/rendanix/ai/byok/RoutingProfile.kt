/*
 * Lists the routing profiles, each with a stable code used for persistence plus a display label
 * and description. fromCode maps a stored code back to its entry.
 */
package com.rendanix.ai.byok

/**
 * Operating profile that determines the candidate order.
 */
enum class RoutingProfile(
    val code: String,
    val label: String,
    val description: String,
) {
    RECOMMENDED("recommended", "Recommended", "Quality-weighted across every connected provider."),
    BEST_CODING("best_coding", "Best coding", "Coding-capable models first."),
    FAST("fast", "Fast", "Lowest measured latency first."),
    FREE_FIRST(
        "free_first", "Free first",
        "Only models verified as free. Asks before using models with unknown pricing.",
    ),
    CUSTOM("custom", "Custom", "Your own primary model and fallback order.");

    companion object {
        /**
         * An unknown, empty or null code falls back to RECOMMENDED, which is also RoutingConfig's
         * default profile.
         */
        fun fromCode(code: String?): RoutingProfile =
            entries.firstOrNull { it.code == code } ?: RECOMMENDED
    }
}
