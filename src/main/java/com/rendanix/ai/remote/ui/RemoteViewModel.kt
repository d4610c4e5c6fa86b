package com.rendanix.ai.remote.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rendanix.ai.remote.RemoteClient
import com.rendanix.ai.remote.WsEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.stateIn

/** The desktop's live view: the latest frame the client received. */
class RemoteViewModel @Inject constructor(
    client: RemoteClient,
    @ApplicationContext context: Context,
) : ViewModel() {

    /** Null until the first frame arrives. */
    val frame: StateFlow<WsEvent.DesktopFrame?> = client.events
        .filterIsInstance<WsEvent.DesktopFrame>()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
