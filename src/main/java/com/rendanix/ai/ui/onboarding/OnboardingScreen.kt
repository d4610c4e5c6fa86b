/*
 * Drives the onboarding wizard from OnboardingViewModel's flow state: the current step selects
 * which body is drawn, and the bottom row and the system back button call back, next and finish.
 * Provider work goes to a ProvidersViewModel. CONNECT shows its key form for one chosen provider
 * at a time, TEST lists its states for the chosen providers, INTELLIGENCE sets its routing
 * profile, and FINISH counts its connected providers. Finish and Configure later each record the
 * choice with finish and then call onFinished.
 */
package com.rendanix.ai.ui.onboarding

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendanix.ai.byok.ProviderCatalog
import com.rendanix.ai.byok.RoutingProfile
import com.rendanix.ai.ui.byok.ProviderKeyForm
import com.rendanix.ai.ui.byok.ProvidersViewModel
import com.rendanix.ai.ui.byok.StatusChip
import com.rendanix.ai.ui.byok.TestResultView

/**
 * The six-step wizard: a "Step N of 6" header, one view per [OnboardingStep], and a row with
 * Back, Configure later and Next (Finish on the last step). Keys and the routing profile go
 * through the same ProvidersViewModel as the Providers and Models tabs.
 */
@Composable
fun OnboardingScreen(onFinished: () -> Unit, viewModel: OnboardingViewModel = viewModel()) {
    // Obtained with viewModel(), so it is created once per owner and kept across recompositions.
    val providers: ProvidersViewModel = viewModel()
    val flow by viewModel.flow.collectAsState()
    // At WELCOME the system back leaves the activity as usual.
    BackHandler(enabled = flow.step != OnboardingStep.WELCOME) { viewModel.back() }
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
    ) {
        // The header reads the step's own number against the fixed COUNT.
        Text(
            "Step ${flow.step.number} of ${OnboardingStep.COUNT}",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(flow.step.title, style = MaterialTheme.typography.headlineSmall)
        when (flow.step) {
            OnboardingStep.WELCOME -> {
                Text(OnboardingCopy.HEADLINE, style = MaterialTheme.typography.headlineMedium)
                Text(OnboardingCopy.DESCRIPTION, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Each whole row is toggleable with a checkbox role; a tap toggles the provider's id
            // in flow.selected.
            OnboardingStep.CHOOSE -> ProviderCatalog.all.forEach { info ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().toggleable(
                        value = info.id in flow.selected,
                        role = Role.Checkbox,
                        onValueChange = { viewModel.toggle(info.id) })) {
                    // onCheckedChange is null, so the checkbox only mirrors the state, and taps
                    // reach only the row's toggle instead of toggling twice.
                    Checkbox(checked = info.id in flow.selected, onCheckedChange = null)
                    Column(Modifier.padding(start = 12.dp)) {
                        Text(info.name, style = MaterialTheme.typography.titleMedium)
                        Text(
                            info.description,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            // When flow.current is null, the step draws nothing. The position is its index in
            // selected plus one; for example, selected [a, b, c] with current b gives "Provider 2
            // of 3". key(id) drops the form's remembered state whenever the current provider
            // changes.
            OnboardingStep.CONNECT -> flow.current?.let { id ->
                Text(
                    "Provider ${flow.selected.indexOf(id) + 1} of ${flow.selected.size}",
                    style = MaterialTheme.typography.labelMedium)
                // A saved key, or leaving the form, moves on to the next chosen provider.
                key(id) { ProviderKeyForm(providers, id, onSaved = viewModel::next, onCancel = viewModel::next) }
            }
            OnboardingStep.TEST -> {
                // Provider states are collected only while this step is composed.
                val states by providers.providers.collectAsState()
                Text(OnboardingCopy.TEST_NOTE, color = MaterialTheme.colorScheme.onSurfaceVariant)
                OutlinedButton(onClick = providers::testAll) { Text("Test all") }
                // Only the chosen providers are listed, in the order that the provider states come
                // in.
                states.filter { it.info.id in flow.selected }.forEach { state ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(state.info.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        StatusChip(status = state.status)
                        // Connect passes the provider's id to the wizard's view model rather than
                        // to ProvidersViewModel.
                        TextButton(onClick = { viewModel.connect(state.info.id) }) { Text("Connect") }
                    }
                    // The test result appears only for states whose keyHint is set; the others
                    // show just the name, the chip and Connect.
                    if (state.keyHint != null) TestResultView(result = state.result, checking = state.testing)
                }
            }
            OnboardingStep.INTELLIGENCE -> {
                val routing by providers.routing.collectAsState()
                // One row per RoutingProfile entry, in declaration order; each whole row is
                // selectable, and the radio button's null onClick leaves taps to the row.
                RoutingProfile.entries.forEach { profile ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().selectable(
                            selected = routing.profile == profile,
                            role = Role.RadioButton,
                            onClick = { providers.setProfile(profile) })) {
                        RadioButton(selected = routing.profile == profile, onClick = null)
                        Column(Modifier.padding(start = 12.dp)) {
                            Text(profile.label, style = MaterialTheme.typography.titleMedium)
                            Text(
                                profile.description,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
            OnboardingStep.FINISH -> {
                val states by providers.providers.collectAsState()
                // This counts every provider state that is connected, not only the chosen ones.
                Text("${states.count { it.connected }} provider(s) connected. Providers and routing " +
                    "can be changed any time from the Providers and Models tabs.")
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back is hidden at WELCOME, which matches the disabled BackHandler at that step.
            if (flow.step != OnboardingStep.WELCOME) OutlinedButton(onClick = { viewModel.back() }) { Text("Back") }
            Spacer(Modifier.weight(1f))
            // Finish passes configuredLater = false; on every other step, Configure later passes
            // true, and both call onFinished after finish.
            if (flow.step == OnboardingStep.FINISH) {
                Button(onClick = { viewModel.finish(configuredLater = false); onFinished() }) { Text("Finish") }
            } else {
                TextButton(onClick = { viewModel.finish(configuredLater = true); onFinished() }) {
                    Text("Configure later")
                }
                // Next appears on every step except FINISH.
                Button(onClick = viewModel::next) { Text("Next") }
            }
        }
    }
}
