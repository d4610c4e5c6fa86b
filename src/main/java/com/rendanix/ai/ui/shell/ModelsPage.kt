package com.rendanix.ai.ui.shell

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendanix.ai.byok.RoutingProfile
import com.rendanix.ai.ui.byok.ProvidersViewModel

/**
 * The Models tab: routing profile, the unknown-price opt-in and, for the Custom profile, the
 * chosen models in their fallback order over the connected providers' models.
 */
@Composable
internal fun ModelsPage(viewModel: ProvidersViewModel = viewModel()) {
    val routing by viewModel.routing.collectAsState()
    val providers by viewModel.providers.collectAsState()
    val models = remember(providers) { viewModel.availableModels() }
    // Chosen models first, in their order; then the others that can still be added.
    val chosen = routing.custom
    val rows = chosen + models.map { it.ref }.filterNot { it in chosen }

    LazyColumn(
        Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item { Text("Routing profile", style = MaterialTheme.typography.titleMedium) }
        items(RoutingProfile.entries, key = { it.code }) { p ->
            Row(
                Modifier.fillMaxWidth().clickable { viewModel.setProfile(p) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = routing.profile == p, onClick = { viewModel.setProfile(p) })
                Column(Modifier.weight(1f)) {
                    Text(p.label, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        p.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Allow models of unknown price", style = MaterialTheme.typography.bodyLarge)
                    Text(
                        "Free first may then use models whose pricing could not be verified.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Switch(checked = routing.allowUnknownPrice, onCheckedChange = { viewModel.setAllowUnknownPrice(it) })
            }
        }
        if (routing.profile == RoutingProfile.CUSTOM) {
            item { Text("Custom order", style = MaterialTheme.typography.titleMedium) }
            if (models.isEmpty()) item { Text("Connect a provider in Providers to pick models.") }
            items(rows, key = { it.key }) { ref ->
                val index = chosen.indexOf(ref)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = index >= 0, onCheckedChange = { viewModel.toggleCustom(ref) })
                    Text(
                        (if (index >= 0) "${index + 1}. " else "") + ref.key,
                        modifier = Modifier.weight(1f),
                    )
                    if (index >= 0) {
                        IconButton(onClick = { viewModel.moveCustom(ref, -1) }, enabled = index > 0) {
                            Icon(Icons.Rounded.KeyboardArrowUp, contentDescription = "Move ${ref.key} up")
                        }
                        IconButton(onClick = { viewModel.moveCustom(ref, 1) }, enabled = index < chosen.size - 1) {
                            Icon(Icons.Rounded.KeyboardArrowDown, contentDescription = "Move ${ref.key} down")
                        }
                    }
                }
            }
        }
    }
}
