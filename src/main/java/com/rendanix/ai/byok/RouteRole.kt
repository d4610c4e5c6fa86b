package com.rendanix.ai.byok

/**
 * A role that can pin its own model in [RoutingConfig.rolePins]. [code] is the key under
 * "roles" in the stored JSON, so renaming one changes how saved configs load.
 */
enum class RouteRole(val code: String) {
    CHAT("chat"),
    CODING("coding"),
}
