/*
 * Android service that Hilt injects with the RemoteClient from the graph; it cannot be bound,
 * because onBind returns null.
 */
package com.rendanix.ai.remote

import android.content.Intent
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ApprovalMonitorService : Hilt_ApprovalMonitorService() {
    @Inject
    lateinit var client: RemoteClient

    override fun onBind(intent: Intent?): IBinder? = null
}
