package com.rendanix.ai.net.connectivity

/**
 * Minimal [ConnectTarget] holding a hosts list + fingerprint.
 */
data class SimpleConnectTarget(
    override val hosts: List<String>,
    override val fingerprint: String,
) : ConnectTarget
