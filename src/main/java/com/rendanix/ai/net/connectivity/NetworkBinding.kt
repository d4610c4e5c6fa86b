package com.rendanix.ai.net.connectivity

import javax.net.SocketFactory
import okhttp3.Dns

/**
 * Socket factory and optional [Dns] to connect through, tagged with an [identity].
 */
class NetworkBinding(
    val socketFactory: SocketFactory,
    val dns: Dns? = null,
    val identity: String = "default"
)
