/*
 * Holds the fixed, fully opaque ARGB colors of the dark Swarm palette, grouped as surfaces, accent
 * and status; SwarmColors uses several of them as defaults.
 */
package com.rendanix.ai.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Swarm design tokens.
 * Do not hardcode colors in composables; always go through the theme.
 */
object SwarmTokens {
    // Surfaces
    val Bg          = Color(0xFF0B0F15)
    val Panel       = Color(0xFF0F141B)
    val Raised      = Color(0xFF151B24)
    val Sunken      = Color(0xFF0D1218)
    val Hover       = Color(0xFF1A222D)
    val Line        = Color(0xFF1E2631)
    val LineStrong  = Color(0xFF2B3542)
    val Fg          = Color(0xFFE9EEF5)
    val Fg2         = Color(0xFFA3AEBD)
    val Fg3         = Color(0xFF6F7B8C)

    // Accent
    val Accent       = Color(0xFF4D9FFF)
    val AccentFg     = Color(0xFF06101F)
    val AccentSoft   = Color(0xFF11243D)

    // Status
    val Ok      = Color(0xFF3CCF80)
    /**
     * Each Soft variant pairs with the status color above it, and SwarmColors exposes both.
     */
    val OkSoft  = Color(0xFF10261B)
    val Warn    = Color(0xFFE7A73C)
    val WarnSoft= Color(0xFF2A2112)
    val Err     = Color(0xFFF26A6A)
    val ErrSoft = Color(0xFF2D1719)
    /**
     * Info is the only status color here without a Soft partner.
     */
    val Info    = Color(0xFF6AADFF)

}
