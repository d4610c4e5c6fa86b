/*
 * Defines the companion screen's muted text colour and a status pill. The pill maps a task status
 * string to a foreground and background colour pair from the Swarm theme and draws the status as a
 * small rounded label.
 */
package com.rendanix.ai.ui.companion

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rendanix.ai.ui.theme.Swarm

/** Secondary text colour of the companion screen. */
internal val muted: Color
    /**
     * The getter is composable, so muted can only be read during composition.
     */
    @Composable get() = Swarm.colors.fg3

/** A task status as a coloured pill: done green, running blue, blocked amber, failed red. */
@Composable
internal fun StatusPill(status: String) {
    val c = Swarm.colors
    // Matching is exact and case-sensitive; any other string, such as "Done", falls to the muted
    // fallback colours.
    val (fg, bg) = when (status) {
        "done" -> c.ok to c.okSoft
        "running" -> c.info to MaterialTheme.colorScheme.primaryContainer
        "blocked" -> c.warn to c.warnSoft
        "failed" -> c.err to c.errSoft
        else -> c.fg3 to c.sunken
    }
    Text(
        status,
        fontSize = 10.sp,
        color = fg,
        modifier = Modifier.background(bg, RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 2.dp),
    )
}
