/*
 * Ping result; protocolVersion may be null when no version is known.
 */
package com.rendanix.ai.net.connectivity

data class PingInfo(val protocolVersion: Int?)
