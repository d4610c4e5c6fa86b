package com.rendanix.ai.remote

/** Fragt die Connectoren der Reihe nach; erster Erfolg gewinnt. */
class CompositeRouteConnector(private val connectors: List<RouteConnector>) : RouteConnector {
    @Throws(RemoteException.NoRoute::class)
    override suspend fun resolve(info: ConnectionInfo, preferred: Route?): Route? {
        for (c in connectors) {
            // List order is priority; an exception from a connector escapes and skips the rest.
            c.resolve(info, preferred)?.let { return it }
        }
        return null
    }
}
