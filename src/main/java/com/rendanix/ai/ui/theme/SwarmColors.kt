package com.rendanix.ai.ui.theme

import androidx.compose.ui.graphics.Color

/** Extra Swarm color tokens, provided through LocalSwarmColors. */
data class SwarmColors(
    val sunken: Color = SwarmTokens.sunken,
    val hover: Color = SwarmTokens.hover,
    val fg3: Color = SwarmTokens.Fg3,

    val ok: Color = SwarmTokens.ok,
    val okSoft: Color = SwarmTokens.okSoft,
    val warn: Color = SwarmTokens.Warn,
    val warnSoft: Color = SwarmTokens.WarnSoft,
    val err: Color = SwarmTokens.err,
    val errSoft: Color = SwarmTokens.errSoft,
    val info: Color = SwarmTokens.info,

    val focusRing: Color = SwarmTokens.accent.copy(alpha = 0.35f),
)
