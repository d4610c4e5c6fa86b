/*
 * Parsed entries grouped by outcome, with candidates deduplicated by base URL.
 */
package com.rendanix.ai.net.connectivity

data class ParsedHosts(
    val candidates: List<Candidate>,
    val unsupported: List<ParsedEntry.Unsupported>,
    val invalid: List<ParsedEntry.Invalid>
)
