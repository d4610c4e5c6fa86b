package com.rendanix.ai.byok

/** Told to the user when the router moves on from [fromModel] to [toModel]. */
data class RouteNotice(
    val fromModel: ModelRef,
    val toModel: ModelRef,
    val reason: ErrorKind,
) {
    /** Example: "groq/m1 timed out. Switched to openrouter/m2." */
    val text: String
        get() = "${fromModel.key} ${ErrorClassifier.reasonPhrase(reason)}. Switched to ${toModel.key}."
}
