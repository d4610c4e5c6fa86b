/*
 * Builds the desktop companion screen from three view models. CompanionViewModel supplies the
 * typed hosts, the fingerprint, the member selection, the tasks and the client's connection state.
 * DiagnosticsViewModel supplies the per-host steps of the last race, and RemoteViewModel supplies
 * the latest desktop frame. Edits and Connect go to CompanionViewModel, which starts the race;
 * state, diagnostics and frame then change through their flows and recompose the single scrolling
 * column. Team chips call select, which narrows the tasks that are shown.
 */
package com.rendanix.ai.ui.companion

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendanix.ai.remote.RemoteClient
import com.rendanix.ai.remote.ui.RemoteViewModel

/**
 * The desktop companion: connect with the desktop's hosts and fingerprint, the connection state
 * and route diagnostics, the team (choosing a member narrows the tasks), the tasks and the
 * desktop's latest frame.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CompanionScreen(onBack: () -> Unit) {
    // Each viewModel() call returns the instance scoped to the current ViewModelStoreOwner, so all
    // three survive recomposition and configuration changes.
    val viewModel: CompanionViewModel = viewModel()
    val diagnostics: DiagnosticsViewModel = viewModel()
    val remote: RemoteViewModel = viewModel()
    // collectAsState turns every StateFlow into Compose state, so a change to the form, the
    // connection state, the routes or the frame recomposes the screen.
    val ui by viewModel.uiState.collectAsState()
    val state by viewModel.connectionState.collectAsState()
    val routes by diagnostics.routes.collectAsState()
    val frame by remote.frame.collectAsState()

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("Desktop companion", style = MaterialTheme.typography.titleLarge)
        }
        OutlinedTextField(
            value = ui.hosts,
            onValueChange = viewModel::setHosts,
            label = { Text("Desktop hosts (comma separated)") },
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = ui.fingerprint,
            onValueChange = viewModel::setFingerprint,
            label = { Text("Certificate fingerprint (SHA-256)") },
            modifier = Modifier.fillMaxWidth(),
        )
        // The button is disabled only while connecting; from Failed or Connected, a tap starts a
        // new connect, which closes the current socket first.
        Button(onClick = viewModel::connect, enabled = state != RemoteClient.State.Connecting) { Text("Connect") }
        // The state is captured once in s so that the Connected and Failed branches can smart-cast
        // it, which a delegated property does not allow.
        when (val s = state) {
            RemoteClient.State.Idle -> Text("Not connected", color = muted)
            RemoteClient.State.Connecting -> Text("Connecting…", color = muted)
            is RemoteClient.State.Connected -> Text("Connected via ${if (s.route.local) "LAN" else "remote"} ${s.route.raw}")
            // The message's first line is the failure hint; the diagnostics below hold the rest.
            is RemoteClient.State.Failed -> Text(s.message.lineSequence().first(), color = MaterialTheme.colorScheme.error)
        }
        // One block per host of the last race; each step prints a tick or a cross with its name
        // and detail, and failed steps use the error colour.
        routes.forEach { route ->
            Text(route.endpoint, fontSize = 12.sp)
            route.steps.forEach { step ->
                Text(
                    "${if (step.ok) "✓" else "✗"} ${step.name}: ${step.detail}",
                    fontSize = 11.sp,
                    color = if (step.ok) muted else MaterialTheme.colorScheme.error,
                )
            }
        }

        Text("Team", style = MaterialTheme.typography.titleMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected when it equals ui.selected; tapping the selected chip again
            // clears the selection through select.
            desktopAgents.forEach { member ->
                val action = remember(member) { MemberClickAction(viewModel::select, member) }
                FilterChip(selected = ui.selected == member, onClick = { action() }, label = { Text(member.name) })
            }
        }

        Text("Tasks", style = MaterialTheme.typography.titleMedium)
        // The error is set only when tasks fail to load after a successful connect.
        ui.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // This tests the filtered list, so "No tasks" also shows when the selected member has
        // none.
        if (ui.shownTasks.isEmpty()) Text("No tasks", color = muted)
        // The content built by TaskRowContent is remembered per task and invoked inside the card;
        // an unequal task rebuilds it.
        ui.shownTasks.forEach { task ->
            Card(modifier = Modifier.fillMaxWidth()) { remember(task) { TaskRowContent(task) }() }
        }

        Text("Desktop view", style = MaterialTheme.typography.titleMedium)
        // The frame is copied to a local so that the null check can smart-cast it.
        val f = frame
        if (f == null) {
            Text("No frame yet", color = muted)
        } else {
            // Decoding runs only when the frame changes; decodeByteArray returns null for bytes it
            // cannot decode, and then only the caption is shown.
            val image = remember(f) { BitmapFactory.decodeByteArray(f.jpeg, 0, f.jpeg.size)?.asImageBitmap() }
            image?.let { Image(it, contentDescription = "Desktop screen", modifier = Modifier.fillMaxWidth()) }
            Text("Frame #${f.sequence} · ${f.width}×${f.height}", fontSize = 11.sp, color = muted)
        }
    }
}
