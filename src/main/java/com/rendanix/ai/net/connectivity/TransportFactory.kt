package com.rendanix.ai.net.connectivity

/**
 * Turns a host entry into a [Candidate] before the built-in parser sees it, or returns null to
 * leave the entry to that parser.
 */
fun interface TransportFactory {
    fun candidate(raw: String): Candidate?
}
