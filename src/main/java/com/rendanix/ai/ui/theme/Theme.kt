/*
 * Builds the app's Material 3 theme from SwarmTokens colors, a restyled default type scale and a
 * shape set, and installs them with SwarmAITheme. SwarmAITheme also provides a SwarmColors
 * instance through LocalSwarmColors, so composables can read custom colors alongside MaterialTheme
 * values. The theme always uses DarkScheme; nothing here checks the system setting or offers a
 * light scheme.
 */
package com.rendanix.ai.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composables read outside SwarmAITheme get this default SwarmColors() rather than an error, so a
 * missing provider fails silently.
 */
val LocalSwarmColors = staticCompositionLocalOf { SwarmColors() }

/** Monospace family. */
val MonoFamily: FontFamily = FontFamily.Monospace

/**
 * Several Material roles share one token: surface, surfaceContainer and surfaceContainerLow are
 * all Panel, and surfaceDim equals surfaceContainerLowest (Sunken). The scrim is the only literal
 * color; every other role comes from a token.
 */
private val DarkScheme = darkColorScheme(
    primary = SwarmTokens.Accent,
    onPrimary = SwarmTokens.AccentFg,
    primaryContainer = SwarmTokens.AccentSoft,
    onPrimaryContainer = SwarmTokens.Info,
    inversePrimary = SwarmTokens.AccentSoft,
    secondary = SwarmTokens.Fg2,
    onSecondary = SwarmTokens.Bg,
    secondaryContainer = SwarmTokens.AccentSoft,
    onSecondaryContainer = SwarmTokens.Fg,
    tertiary = SwarmTokens.Ok,
    onTertiary = SwarmTokens.Bg,
    tertiaryContainer = SwarmTokens.OkSoft,
    onTertiaryContainer = SwarmTokens.Ok,
    background = SwarmTokens.Bg,
    onBackground = SwarmTokens.Fg,
    surface = SwarmTokens.Panel,
    onSurface = SwarmTokens.Fg,
    surfaceVariant = SwarmTokens.Raised,
    onSurfaceVariant = SwarmTokens.Fg2,
    surfaceTint = SwarmTokens.Accent,
    inverseSurface = SwarmTokens.Fg,
    inverseOnSurface = SwarmTokens.Bg,
    error = SwarmTokens.Err,
    onError = SwarmTokens.Bg,
    errorContainer = SwarmTokens.ErrSoft,
    onErrorContainer = SwarmTokens.Err,
    outline = SwarmTokens.LineStrong,
    outlineVariant = SwarmTokens.Line,
    scrim = Color(0xCC000000),
    surfaceBright = SwarmTokens.Hover,
    surfaceContainer = SwarmTokens.Panel,
    surfaceContainerHigh = SwarmTokens.Raised,
    surfaceContainerHighest = SwarmTokens.Hover,
    surfaceContainerLow = SwarmTokens.Panel,
    surfaceContainerLowest = SwarmTokens.Sunken,
    surfaceDim = SwarmTokens.Sunken,
)

/**
 * This is the default Material Typography. Each style below starts from it, so unset properties
 * keep Material values. Styles not passed, such as displayLarge and displayMedium, keep the full
 * Material defaults.
 */
private val base = Typography()

/**
 * Only the font family is replaced. Size, weight, line height and letter spacing stay as in the
 * input until the caller's later copy overrides them.
 */
private fun sys(t: TextStyle) = t.copy(fontFamily = FontFamily.Default)

/** Type scale on the system sans — body 14/21, tight display. */
val SwarmTypography = Typography(
    displaySmall = sys(base.displaySmall).copy(fontWeight = FontWeight.SemiBold),
    headlineLarge = sys(base.headlineLarge).copy(fontWeight = FontWeight.SemiBold, letterSpacing = (-0.5).sp),
    headlineMedium = sys(base.headlineMedium).copy(
        fontWeight = FontWeight.SemiBold, letterSpacing = (-0.4).sp, fontSize = 26.sp, lineHeight = 32.sp),
    headlineSmall = sys(base.headlineSmall).copy(fontWeight = FontWeight.SemiBold, fontSize = 22.sp, lineHeight = 28.sp),
    titleLarge = sys(base.titleLarge).copy(fontWeight = FontWeight.SemiBold, fontSize = 20.sp),
    titleMedium = sys(base.titleMedium).copy(fontWeight = FontWeight.SemiBold, fontSize = 16.sp),
    titleSmall = sys(base.titleSmall).copy(fontWeight = FontWeight.Medium, fontSize = 14.sp),
    bodyLarge = sys(base.bodyLarge).copy(fontSize = 16.sp, lineHeight = 24.sp),
    bodyMedium = sys(base.bodyMedium).copy(fontSize = 14.sp, lineHeight = 21.sp),
    bodySmall = sys(base.bodySmall).copy(fontSize = 12.sp, lineHeight = 17.sp),
    labelLarge = sys(base.labelLarge).copy(fontWeight = FontWeight.Medium, fontSize = 14.sp),
    labelMedium = sys(base.labelMedium).copy(fontWeight = FontWeight.Medium, fontSize = 12.sp),
    labelSmall = sys(base.labelSmall).copy(fontWeight = FontWeight.Medium, fontSize = 11.sp),
)

/**
 * extraLarge repeats the 18dp of large, so components using either slot get the same corner
 * radius.
 */
val SwarmShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(18.dp),
    extraLarge = RoundedCornerShape(18.dp),
)

@Composable
fun SwarmAITheme(content: @Composable () -> Unit) {
    // Content outside this provider sees the fallback SwarmColors from LocalSwarmColors and
    // Material's stock theme, so app screens must be wrapped here.
    CompositionLocalProvider(LocalSwarmColors provides SwarmColors()) {
        // Descendants read these values through MaterialTheme.colorScheme, MaterialTheme.shapes
        // and MaterialTheme.typography.
        MaterialTheme(
            colorScheme = DarkScheme,
            shapes = SwarmShapes,
            typography = SwarmTypography,
            content = content,
        )
    }
}
