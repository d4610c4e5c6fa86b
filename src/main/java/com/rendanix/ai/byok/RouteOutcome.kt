package com.rendanix.ai.byok

/** What [ModelRouter.execute] ends with. */
sealed interface RouteOutcome<out T> {
    /** [model] answered with [value] after [attempts] tries in all. */
    data class Success<T>(
        val value: T,
        val model: ModelInfo,
        val notices: List<RouteNotice>,
        val attempts: Int,
    ) : RouteOutcome<T>

    /**
     * No candidate answered. [lastModel] is null when nothing was tried;
     * [partialOutputEmitted] tells that [lastModel] already showed text before failing.
     */
    data class Failure(
        val error: ProviderError,
        val lastModel: ModelInfo?,
        val notices: List<RouteNotice>,
        val attempts: Int,
        val partialOutputEmitted: Boolean,
    ) : RouteOutcome<Nothing>
}
