package com.rendanix.ai.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Swarm design tokens.
 * Do not hardcode colors in composables; always go through the theme.
 */
object SwarmTokens {
    // Surfaces
    val bg          = Color(0xFF0B0F15)
    val panel       = Color(0xFF0F141B)
    val raised      = Color(0xFF151B24)
    val sunken      = Color(0xFF0D1218)
    val hover       = Color(0xFF1A222D)
    val line        = Color(0xFF1E2631)
    val lineStrong  = Color(0xFF2B3542)
    /**
     * fg, fg2 and Fg3 step down in brightness.
     */
    val fg          = Color(0xFFE9EEF5)
    val fg2         = Color(0xFFA3AEBD)
    val Fg3         = Color(0xFF6F7B8C)

    // Accent
    val accent       = Color(0xFF4D9FFF)
    val accentFg     = Color(0xFF06101F)
    val accentSoft   = Color(0xFF11243D)

    // Status
    val ok      = Color(0xFF3CCF80)
    /**
     * Each Soft variant is a dark tint of the color before it, close in lightness to the surface
     * shades.
     */
    val okSoft  = Color(0xFF10261B)
    val Warn    = Color(0xFFE7A73C)
    val WarnSoft= Color(0xFF2A2112)
    val err     = Color(0xFFF26A6A)
    val errSoft = Color(0xFF2D1719)
    val info    = Color(0xFF6AADFF)

}
