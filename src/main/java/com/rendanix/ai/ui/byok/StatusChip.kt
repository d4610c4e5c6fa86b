/*
 * Draws a small pill holding a connection status's label, coloured from the Swarm palette by
 * status.
 */
package com.rendanix.ai.ui.byok

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendanix.ai.byok.ConnectionStatus
import com.rendanix.ai.ui.theme.Swarm

/** A small pill with the status label, tinted green, amber or red by how the connection stands. */
@Composable
internal fun StatusChip(status: ConnectionStatus) {
    val colors = Swarm.colors
    // Exhaustive over ConnectionStatus with no else branch, so adding a status fails to compile
    // until it is given colours.
    val (fg, bg) = when (status) {
        ConnectionStatus.CONNECTED -> colors.ok to colors.okSoft
        // Checking pairs the info colour with the theme's primary container, not with a soft Swarm
        // tint.
        ConnectionStatus.CHECKING -> colors.info to MaterialTheme.colorScheme.primaryContainer
        ConnectionStatus.RATE_LIMITED, ConnectionStatus.NEEDS_CONFIGURATION -> colors.warn to colors.warnSoft
        ConnectionStatus.AUTH_FAILED, ConnectionStatus.NO_MODELS, ConnectionStatus.NETWORK_ERROR ->
            colors.err to colors.errSoft
        // Not connected uses neutral foreground and sunken-surface colours.
        ConnectionStatus.NOT_CONNECTED -> colors.fg3 to colors.sunken
    }
    Surface(color = bg, contentColor = fg, shape = MaterialTheme.shapes.small) {
        Text(
            text = status.label,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
    }
}
