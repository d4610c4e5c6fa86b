package com.rendanix.ai.ui.theme

import androidx.compose.ui.graphics.Color

/** Extra Swarm color tokens, provided through LocalSwarmColors. */
data class SwarmColors(
    val sunken: Color = SwarmTokens.Sunken,
    val hover: Color = SwarmTokens.Hover,
    val fg3: Color = SwarmTokens.Fg3,

    val ok: Color = SwarmTokens.Ok,
    val okSoft: Color = SwarmTokens.OkSoft,
    val warn: Color = SwarmTokens.Warn,
    val warnSoft: Color = SwarmTokens.WarnSoft,
    val err: Color = SwarmTokens.Err,
    val errSoft: Color = SwarmTokens.ErrSoft,
    val info: Color = SwarmTokens.Info,

    val focusRing: Color = SwarmTokens.Accent.copy(alpha = 0.35f),
)
