package com.rendanix.ai.net.connectivity

/** The winning attempt's endpoint and what its ping answered. */
data class AttemptSuccess(
    val endpoint: ConnectedEndpoint,
    val ping: PingInfo,
)
