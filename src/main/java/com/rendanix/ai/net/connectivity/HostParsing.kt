/*
 * Turns raw host strings into HTTPS connection candidates. parseHosts trims and caps the list and
 * lets transport factories claim entries first; parseEntry handles the rest by splitting scheme,
 * host and port, checking IP literals through addressOf without DNS, and marking local hosts.
 * Results are split into candidates, unsupported schemes and invalid entries.
 */
package com.rendanix.ai.net.connectivity

import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException

internal const val MAX_HOST_ENTRIES = 16

internal const val DEFAULT_BARE_PORT = 47821

internal const val DEFAULT_HTTPS_PORT = 443

private val SCHEME = Regex("^([A-Za-z][A-Za-z0-9+.-]*)://")
private val HOST_NAME = Regex("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*")
private val DOTTED = Regex("[0-9.]+")

/**
 * Parses the first [MAX_HOST_ENTRIES] non-blank entries; each [TransportFactory] may claim an
 * entry first. Candidates with the same base URL are kept once, the first.
 */
internal fun parseHosts(raws: List<String>, factories: List<TransportFactory> = emptyList()): ParsedHosts {
    // Blanks are dropped before the cap, so they take none of the 16 slots; the first factory that
    // returns a non-null result replaces parseEntry for that entry.
    val entries = raws.map { it.trim() }.filter { it.isNotEmpty() }.take(MAX_HOST_ENTRIES).map { raw ->
        factories.firstNotNullOfOrNull { it.candidate(raw) }?.let { ParsedEntry.Direct(it) } ?: parseEntry(raw)
    }
    return ParsedHosts(
        entries.filterIsInstance<ParsedEntry.Direct>().map { it.candidate }.distinctBy { it.baseUrl },
        entries.filterIsInstance<ParsedEntry.Unsupported>(),
        entries.filterIsInstance<ParsedEntry.Invalid>(),
    )
}

/**
 * One entry: `host`, `host:port`, `[v6]`, `[v6]:port` or a bare IPv6 address take
 * [DEFAULT_BARE_PORT]; `https://host[:port][/path]` takes [DEFAULT_HTTPS_PORT]. Other schemes are
 * unsupported (the pin needs TLS).
 */
internal fun parseEntry(raw: String): ParsedEntry {
    val scheme = SCHEME.find(raw)?.groupValues?.get(1)?.lowercase()
    if (scheme != null && scheme != "https") return ParsedEntry.Unsupported(raw, scheme)
    val rest = (if (scheme != null) raw.substringAfter("://") else raw).substringBefore('/')
    val host: String
    val portText: String?
    when {
        rest.startsWith("[") -> {
            val end = rest.indexOf(']')
            if (end < 0) return ParsedEntry.Invalid(raw, "missing ]")
            host = rest.substring(1, end)
            val after = rest.substring(end + 1)
            if (after.isNotEmpty() && !after.startsWith(":")) return ParsedEntry.Invalid(raw, "text after ]")
            portText = if (after.isEmpty()) null else after.substring(1)
        }
        // Two or more colons without brackets are read as a bare IPv6 address, which cannot carry
        // a port.
        rest.count { it == ':' } > 1 -> { host = rest; portText = null }
        else -> { host = rest.substringBefore(':'); portText = if (':' in rest) rest.substringAfter(':') else null }
    }
    val port = if (portText == null) (if (scheme != null) DEFAULT_HTTPS_PORT else DEFAULT_BARE_PORT) else portText.toIntOrNull()
    if (port == null || port !in 1..65535) return ParsedEntry.Invalid(raw, "bad port")
    val address = when {
        ':' in host || DOTTED.matches(host) -> addressOf(host) ?: return ParsedEntry.Invalid(raw, "bad IP address")
        HOST_NAME.matches(host) -> null
        else -> return ParsedEntry.Invalid(raw, "bad host")
    }
    val local = if (address != null) {
        // IPv6 unique local addresses (fc00::/7) also count as local.
        address.isLoopbackAddress || address.isSiteLocalAddress || address.isLinkLocalAddress ||
            (address is Inet6Address && (address.address[0].toInt() and 0xFE) == 0xFC)
    } else {
        // Names count as local by pattern alone: localhost, a .local suffix, or a single label
        // such as "printer".
        host.equals("localhost", true) || host.endsWith(".local", true) || '.' !in host
    }
    val urlHost = if (':' in host) "[$host]" else host
    return ParsedEntry.Direct(Candidate(raw, host, port, "https://$urlHost:$port", local))
}

/** An IP literal without a DNS lookup: dotted quads are checked first, IPv6 text never resolves. */
private fun addressOf(host: String): InetAddress? {
    // Dotted text must be exactly four parts of 0–255, so "1.2.3" gives null; an empty or
    // non-numeric part counts as 256.
    if (':' !in host && host.split('.').let { p -> p.size != 4 || p.any { (it.toIntOrNull() ?: 256) > 255 } }) return null
    return try { InetAddress.getByName(host) } catch (e: UnknownHostException) { null }
}
