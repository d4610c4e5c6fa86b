/*
 * Builds a Compose column body for one provider card from a single ProviderState snapshot passed
 * at construction, so the card can only show a new state through a new instance. Whether a key
 * hint is present decides most of the layout: it controls the hint text, the test result view and
 * which action buttons appear. Connect and Replace key hand the provider id back to the caller
 * through onConnect, while Test goes through the view model. The trailing icon leaves the app and
 * opens the system settings screen through the given context.
 */
package com.rendanix.ai.ui.shell

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.rendanix.ai.byok.ProviderState
import com.rendanix.ai.ui.byok.ProvidersViewModel
import com.rendanix.ai.ui.byok.StatusChip
import com.rendanix.ai.ui.byok.TestResultView

/**
 * Builds the content of one provider card: header, key hint, test result,
 * free-tier note and the action row.
 */
internal class ProvidersPageContent(
    private val providerState: ProviderState,
    private val onConnect: (String) -> Unit,
    private val viewModel: ProvidersViewModel,
    private val context: Context,
) {
    /**
     * Every branch below reads the providerState captured at construction, so the UI stays
     * consistent within one card but never updates itself; the only state involved is the
     * constructor values.
     */
    val content: @Composable ColumnScope.() -> Unit = {
        // ── Header row: name + description + status chip ──
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all leftover width, which keeps the status chip at
            // its natural size against the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = providerState.info.name,
                    style = MaterialTheme.typography.titleMedium)
                Text(
                    text = providerState.info.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The chip renders providerState.status as given; this class does no mapping of status
            // values.
            StatusChip(status = providerState.status)
        }
        providerState.keyHint?.let { hint ->
            Text(
                text = "Key $hint",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (providerState.keyHint != null) {
            // Shown only when a key hint exists, because a test result only makes sense for a
            // stored key; the testing flag is forwarded as checking.
            TestResultView(
                result = providerState.result,
                checking = providerState.testing)
        }
        if (providerState.info.freeTierNote) {
            // ── Free-tier note when the provider advertises one ──
            Text(
                text = "Provider advertises a free tier \u2014 limits apply",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // A null keyHint gives a single Connect button; any non-null hint gives Test and
            // Replace key instead, so exactly one of the two layouts appears.
            if (providerState.keyHint == null) {
                // No key stored yet — a single Connect button.
                Button(
                    onClick = remember(onConnect, providerState) {
                        { onConnect(providerState.info.id) }
                    },
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .testTag("provider-connect-${providerState.info.id}")) {
                    // The test tag embeds the provider id, so for an id such as "x" tests can find
                    // "provider-connect-x" per card.
                    Text("Connect")
                }
            } else {
                // Key stored — test it, or connect again to replace it.
                OutlinedButton(
                    onClick = remember(viewModel, providerState) {
                        { viewModel.testStored(providerState.info.id) }
                    },
                    modifier = Modifier.heightIn(min = 48.dp),
                    enabled = !providerState.testing) {
                    // The Test button is disabled while providerState.testing is true, so
                    // testStored cannot be started twice for the same provider during one check.
                    Text("Test")
                }
                // The remember keys rebuild the click lambda only when onConnect or providerState
                // changes.
                TextButton(
                    onClick = remember(onConnect, providerState) {
                        { onConnect(providerState.info.id) }
                    },
                    modifier = Modifier.heightIn(min = 48.dp)) {
                    // Replace key calls onConnect with the same id as Connect, so replacing a key
                    // goes through the caller's normal connect flow.
                    Text("Replace key")
                }
            }
            Spacer(modifier = Modifier.weight(1f))
            // Settings icon — pushed to the far right by the weighted Spacer.
            IconButton(
                onClick = remember(context, providerState) {
                    { context.startActivity(Intent(Settings.ACTION_SETTINGS)) }
                }) {
                // The icon depends on an exact, case-sensitive match of the id against "Ollama";
                // every other id, including "ollama", gets the Key icon.
                Icon(
                    imageVector = if (providerState.info.id == "Ollama") Icons.Filled.Storage else Icons.Filled.Key,
                    contentDescription = "Manage credentials for ${providerState.info.name}",
                    modifier = Modifier.size(20.dp))
            }
        }
    }
}
