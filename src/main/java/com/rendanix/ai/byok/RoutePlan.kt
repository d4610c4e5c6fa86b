package com.rendanix.ai.byok

/**
 * The ordered chain [ModelRouter.plan] builds: primary first, then fallbacks.
 * [needsUnknownPriceConsent] is set when Free first found nothing free and the user has not
 * opted in to models of unknown price.
 */
data class RoutePlan(
    val candidates: List<ModelInfo>,
    val needsUnknownPriceConsent: Boolean = false,
)
