package com.rendanix.ai.remote

import com.rendanix.ai.net.connectivity.parseHosts

object RouteClassifier {
    /** Routes for the host entries that parse as direct HTTPS hosts; the others are dropped. */
    fun classify(raws: List<String>): List<Route> =
        parseHosts(raws).candidates.map { Route(it.raw, it.baseUrl, it.isLocal) }
}
