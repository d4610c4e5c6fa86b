/*
 * Renders the key form for one provider from two view-model flows: the provider list and the
 * per-provider key drafts. The row for providerId and its draft drive every field, chip and button
 * enabled state. Each user action goes back to the view model: typing calls setDraft, and the
 * buttons call testDraft, save, remove and clearDraft. The form itself keeps no state, so it
 * recomposes whenever either flow emits.
 */
package com.rendanix.ai.ui.byok

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.rendanix.ai.byok.ConnectionStatus
import com.rendanix.ai.byok.ProviderCatalog
import com.rendanix.ai.byok.ProviderClient
import com.rendanix.ai.ui.theme.Swarm

/**
 * Key form for one provider: paste a key, test it, save it, or remove the stored one. With an
 * empty field, Test re-tests the stored key. Cancel drops the draft.
 */
@Composable
internal fun ProviderKeyForm(
    viewModel: ProvidersViewModel,
    providerId: String,
    onSaved: () -> Unit = {},
    onCancel: () -> Unit = {},
) {
    val providers by viewModel.providers.collectAsState()
    val drafts by viewModel.drafts.collectAsState()
    // first throws if providerId is not in the list, so callers must only open the form for a
    // listed provider.
    val provider = providers.first { it.info.id == providerId }
    // With no draft stored for this provider, an empty default draft is used, so the field starts
    // blank.
    val draft = drafts[providerId] ?: ProvidersViewModel.KeyDraft()
    val uriHandler = LocalUriHandler.current
    // A running draft test shows CHECKING; otherwise the draft's own result wins over the stored
    // status. For example, a draft that failed with AUTH_FAILED shows red even if the stored key
    // is CONNECTED.
    val status = when {
        draft.testing -> ConnectionStatus.CHECKING
        else -> draft.result?.status ?: provider.status
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Connect ${provider.info.name}", style = MaterialTheme.typography.titleLarge)
                Text(
                    text = provider.info.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            StatusChip(status = status)
        }
        // Present only when a key is stored; the same null check decides whether Remove appears
        // below.
        provider.keyHint?.let { hint ->
            Text("Saved key $hint", style = MaterialTheme.typography.labelMedium)
        }
        // No link is shown when the view model has no key page for this provider.
        viewModel.keyPage(providerId)?.let { url ->
            TextButton(onClick = { uriHandler.openUri(url) }) { Text("Get a key: $url") }
        }
        // The text is masked on screen. The test tag carries the provider id so each provider's
        // field can be found separately.
        OutlinedTextField(
            value = draft.text,
            onValueChange = { viewModel.setDraft(providerId, it) },
            label = { Text("API key") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth().testTag("provider-key-$providerId"))
        // The warning only informs the user: Save's enabled state does not depend on it, so an
        // odd-looking key can still be saved.
        ProviderCatalog.formatHint(providerId, draft.text)?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = Swarm.colors.warn)
        }
        draft.error?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
        // The draft's own test result wins; without one, the stored key's result shows.
        TestResultView(result = draft.result ?: provider.result, checking = draft.testing || provider.testing)
        Text(
            text = ProviderClient.TEST_NOTE,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Disabled while either the draft or the stored key is being tested, so two tests for
            // one provider never overlap.
            OutlinedButton(
                onClick = { viewModel.testDraft(providerId) },
                enabled = !draft.testing && !provider.testing,
                modifier = Modifier.heightIn(min = 48.dp)) {
                Text("Test")
            }
            // Enabled until the draft is marked saved. onSaved is handed to the view model, which
            // decides when to call it.
            Button(
                onClick = { viewModel.save(providerId, onSaved) },
                enabled = !draft.saved,
                modifier = Modifier.heightIn(min = 48.dp)) {
                Text("Save")
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Remove is offered only when there is a stored key to delete.
            if (provider.keyHint != null) {
                TextButton(onClick = { viewModel.remove(providerId) }, modifier = Modifier.heightIn(min = 48.dp)) {
                    Text("Remove")
                }
            }
            // The draft is cleared before onCancel runs, so it is already gone when the caller
            // reacts to the cancel.
            TextButton(
                onClick = { viewModel.clearDraft(providerId); onCancel() },
                modifier = Modifier.heightIn(min = 48.dp)) {
                Text("Cancel")
            }
        }
    }
}
