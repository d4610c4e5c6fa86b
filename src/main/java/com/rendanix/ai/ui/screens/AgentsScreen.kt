/*
 * Lists AgentsViewModel's agents as clickable cards below a back row and an Add agent button. Each
 * card shows the agent's name, role and raw status string, and a tap hands that agent to
 * toggleAgentStatus. The screen keeps no state of its own: it reads uiState and recomposes
 * whenever the view model publishes a new list.
 */
package com.rendanix.ai.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/** The device's agents, one row each (tapping a row flips its status between Idle and Active), and Add agent. */
@Composable
fun AgentsScreen(onBack: () -> Unit) {
    // viewModel() keeps one instance per owner, so the list survives recomposition and
    // configuration changes.
    val viewModel: AgentsViewModel = viewModel()
    val ui by viewModel.uiState.collectAsState()

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("Agents", style = MaterialTheme.typography.titleLarge)
        }
        // The new agent appears only once the view model updates uiState.
        Button(onClick = viewModel::addAgent) { Text("Add agent") }
        // The empty message replaces the cards only while the list is empty; the Add button stays
        // visible.
        if (ui.agents.isEmpty()) Text("No agents yet", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The card hands over the agent as it was drawn, and the view model decides the new
        // status.
        ui.agents.forEach { agent ->
            Card(onClick = { viewModel.toggleAgentStatus(agent) }, modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(12.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text(agent.name, style = MaterialTheme.typography.titleMedium)
                        Text(agent.role, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Text(agent.status)
                }
            }
        }
    }
}
