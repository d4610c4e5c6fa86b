/*
 * Outcome of parsing one entry: a usable candidate, an unsupported scheme, or invalid with a
 * reason.
 */
package com.rendanix.ai.net.connectivity

sealed class ParsedEntry {
    data class Direct(val candidate: Candidate) : ParsedEntry()
    data class Unsupported(val raw: String, val scheme: String) : ParsedEntry()
    data class Invalid(val raw: String, val reason: String) : ParsedEntry()
}
