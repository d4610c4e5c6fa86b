package com.rendanix.ai.net.connectivity

import com.rendanix.ai.remote.ConnectionInfo
import com.rendanix.ai.remote.RemoteException
import com.rendanix.ai.remote.Route
import com.rendanix.ai.remote.RouteClassifier
import com.rendanix.ai.remote.RouteConnector

/**
 * [RouteConnector] that resolves a route by racing the connection's hosts
 * through [connectBest].
 *
 * The [optionsFor] factory supplies the current options on each call.
 * [onResult] fires with the full [ConnectResult] of every race.
 */
class RaceRouteConnector(
    private val optionsFor: () -> ConnectOptions = { ConnectOptions(ipv6Available = Ipv6Support.detect()) },
    private val onResult: (ConnectResult) -> Unit = {},
) : RouteConnector {

    /** Last race outcome. */
    @Volatile
    var lastResult: ConnectResult? = null
        private set

    override suspend fun resolve(info: ConnectionInfo, preferred: Route?): Route? {
        // Options are fetched on every call, so changes reach the next race.
        val opts = optionsFor().copy(null)
        val target: ConnectTarget = SimpleConnectTarget(hosts = info.hosts, fingerprint = info.fingerprint)
        val result = connectBest(target, opts)
        // Stored before onResult runs, so a callback reading lastResult sees this race.
        lastResult = result
        onResult(result)

        val raw = result.endpoint?.raw
        // A connected endpoint the classifier rejects returns null instead of the NoRoute throw
        // below.
        if (raw != null) return RouteClassifier.classify(listOf(raw)).firstOrNull()

        // Nothing connected on this pass: report the failure hint and the
        // per-attempt summary.
        throw RemoteException.NoRoute(
            "${result.failureHint()}\n${result.summary()}",
        )
    }
}
