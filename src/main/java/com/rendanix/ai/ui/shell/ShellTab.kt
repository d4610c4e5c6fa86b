/*
 * Defines the four shell tabs, each with a display label and a rounded Material icon; declaration
 * order fixes their ordinals and entries order.
 */
package com.rendanix.ai.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.ui.graphics.vector.ImageVector

internal enum class ShellTab(
    val label: String,
    val icon: ImageVector,
) {
    /**
     * CHAT is declared first, so its ordinal is 0.
     */
    CHAT("Chat", Icons.Rounded.ChatBubbleOutline),
    PROVIDERS("Providers", Icons.Rounded.Key),
    MODELS("Models", Icons.Rounded.Tune),
    MORE("More", Icons.Rounded.MoreHoriz),
}
