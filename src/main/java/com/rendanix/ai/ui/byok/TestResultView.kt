/*
 * Shows the outcome of a connection test in a small Compose block. A running check always wins: a
 * spinner row with the checking label is drawn and the function returns before looking at the
 * result. Otherwise, when a result exists, its message is drawn, in the normal text colour only
 * for a connected status and in the error colour for any other status, followed by a single line
 * of whatever facts the result carries.
 */
package com.rendanix.ai.ui.byok

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendanix.ai.byok.ConnectionStatus
import com.rendanix.ai.byok.TestResult

/**
 * The outcome of a connection test: its message, then the usable model, latency and model count
 * when the test found them. While [checking], a progress line replaces it; with neither, nothing
 * shows.
 */
@Composable
internal fun TestResultView(result: TestResult?, checking: Boolean) {
    // Checking takes precedence over the result, so a result from an earlier test stays hidden
    // until the new check ends.
    if (checking) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            Text(ConnectionStatus.CHECKING.label, style = MaterialTheme.typography.bodySmall)
        }
        return
    }
    // With no result and no running check, the block draws nothing at all.
    if (result == null) return
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = result.message,
            style = MaterialTheme.typography.bodySmall,
            color = if (result.status == ConnectionStatus.CONNECTED) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.error)
        // Each missing fact is dropped, and the model count appears only when above zero, with
        // "model" singular for exactly one; for example, a usable model set, latencyMs null and
        // models = 1 give "Model … · 1 model".
        val facts = listOfNotNull(
            result.usableModel?.let { "Model $it" },
            result.latencyMs?.let { "$it ms" },
            result.models.takeIf { it > 0 }?.let { "$it model${if (it == 1) "" else "s"}" },
        )
        // When all three facts are absent, the second line is skipped rather than drawn empty.
        if (facts.isNotEmpty()) {
            Text(
                text = facts.joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
