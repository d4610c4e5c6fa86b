package com.rendanix.ai.ui.screens

import androidx.lifecycle.ViewModel
import com.rendanix.ai.remote.RemoteClient
import javax.inject.Inject

class RemotePCViewModel @Inject constructor(
    private val client: RemoteClient
) : ViewModel()
