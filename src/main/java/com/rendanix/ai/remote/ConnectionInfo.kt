package com.rendanix.ai.remote

/** Erreichbare Hosts des Desktops und der erwartete Fingerprint. */
data class ConnectionInfo(val hosts: List<String>, val fingerprint: String)
