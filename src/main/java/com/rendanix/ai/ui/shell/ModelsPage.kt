package com.rendanix.ai.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.semantics.Role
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

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("Routing profile", style = MaterialTheme.typography.titleMedium)
        RoutingProfile.entries.forEach { p ->
            Row(
                Modifier.fillMaxWidth().selectable(
                    selected = routing.profile == p,
                    role = Role.RadioButton,
                    onClick = { viewModel.setProfile(p) },
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = routing.profile == p, onClick = null)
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
        Row(
            Modifier.fillMaxWidth().toggleable(
                value = routing.allowUnknownPrice,
                role = Role.Switch,
                onValueChange = { viewModel.setAllowUnknownPrice(it) },
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text("Allow models of unknown price", style = MaterialTheme.typography.bodyLarge)
                Text(
                    "Free first may then use models whose pricing could not be verified.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Switch(checked = routing.allowUnknownPrice, onCheckedChange = null)
        }
        if (routing.profile == RoutingProfile.CUSTOM) {
            Text("Custom order", style = MaterialTheme.typography.titleMedium)
            if (models.isEmpty()) Text("Connect a provider in Providers to pick models.")
            rows.forEach { ref ->
                val index = chosen.indexOf(ref)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Row(
                        Modifier.weight(1f).toggleable(
                            value = index >= 0,
                            role = Role.Checkbox,
                            onValueChange = { viewModel.toggleCustom(ref) },
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = index >= 0, onCheckedChange = null)
                        Text((if (index >= 0) "${index + 1}. " else "") + ref.key)
                    }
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
