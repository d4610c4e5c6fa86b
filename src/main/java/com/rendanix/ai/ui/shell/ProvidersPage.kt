package com.rendanix.ai.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendanix.ai.ui.byok.ProviderKeyForm
import com.rendanix.ai.ui.byok.ProvidersViewModel

/**
 * The Providers tab: "Test all" over one card per catalog provider. A card's Connect or Replace
 * key opens the key form in place of the list until it is saved or cancelled.
 */
@Composable
internal fun ProvidersPage(viewModel: ProvidersViewModel = viewModel()) {
    val providers by viewModel.providers.collectAsState()
    var editing by rememberSaveable { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val onConnect: (String) -> Unit = remember { { id -> editing = id } }
    val open = editing
    if (open != null) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            ProviderKeyForm(viewModel, open, onSaved = { editing = null }, onCancel = { editing = null })
        }
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Providers", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                OutlinedButton(
                    onClick = { viewModel.testAll() },
                    enabled = providers.any { it.keyHint != null && !it.testing }) {
                    Text("Test all")
                }
            }
        }
        items(providers, key = { it.info.id }, contentType = NullContentType) { state ->
            val content = remember(state) { ProvidersPageContent(state, onConnect, viewModel, context).content }
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = content)
            }
        }
    }
}
