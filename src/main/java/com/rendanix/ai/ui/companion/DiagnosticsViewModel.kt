/*
 * Turns the client's last race result into the per-host route diagnostics that the companion
 * screen lists.
 */
package com.rendanix.ai.ui.companion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rendanix.ai.net.connectivity.RouteDiagnostic
import com.rendanix.ai.remote.RemoteClient
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The route diagnostics of the client's last race, one entry per host. */
class DiagnosticsViewModel @Inject constructor(client: RemoteClient) : ViewModel() {

    /**
     * With Eagerly, collection starts at once in viewModelScope; before any race, the null result
     * maps to an empty list.
     */
    val routes: StateFlow<List<RouteDiagnostic>> = client.lastResult
        .map { it?.diagnostics().orEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
}
