package com.rendanix.ai.remote

/** A way to reach the desktop: the host entry as given, its HTTPS base URL, LAN or remote. */
data class Route(val raw: String, val baseUrl: String, val local: Boolean)
