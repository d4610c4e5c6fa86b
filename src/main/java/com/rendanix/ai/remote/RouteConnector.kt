package com.rendanix.ai.remote

/** Finds a [Route] to the desktop of a [ConnectionInfo]; null when it has none to offer. */
interface RouteConnector {
    suspend fun resolve(info: ConnectionInfo, preferred: Route?): Route?
}
