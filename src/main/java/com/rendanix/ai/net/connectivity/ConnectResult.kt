package com.rendanix.ai.net.connectivity

import java.security.cert.CertificateException

/**
 * The outcome of [connectBest]: the connected [endpoint] (null when none answered), the [race]
 * with its per-attempt reports, and the [parsed] host entries.
 */
class ConnectResult(
    val endpoint: ConnectedEndpoint?,
    val race: RaceResult,
    val parsed: ParsedHosts,
) {
    /** One sentence on why nothing connected, or where it connected. */
    fun failureHint(): String {
        val reports = race.reports
        return when {
            endpoint != null -> "Connected to ${endpoint.display}."
            reports.isEmpty() -> "No usable host in the connection info."
            reports.any { r -> generateSequence(r.error) { it.cause }.any { it is CertificateException } } ->
                "The desktop's certificate does not match the fingerprint. Pair again."
            reports.all { it.outcome == AttemptReport.Outcome.TIMED_OUT || it.outcome == AttemptReport.Outcome.NOT_STARTED } ->
                "No host answered in time. Is the desktop on, and on a network this device reaches?"
            else -> "No host could be reached. Is the desktop app running?"
        }
    }

    /** The ordered diagnostic steps of every host entry: raced ones first, then the rejected. */
    fun diagnostics(): List<RouteDiagnostic> =
        race.reports.map { RouteDiagnostic(it.candidate.raw, it.steps()) } +
            parsed.unsupported.map { RouteDiagnostic(it.raw, listOf(DiagnosticStep("parse", false, "unsupported scheme ${it.scheme}"))) } +
            parsed.invalid.map { RouteDiagnostic(it.raw, listOf(DiagnosticStep("parse", false, it.reason))) }

    /** One line per host entry. */
    fun summary(): String =
        diagnostics().joinToString("\n") { d -> "${d.endpoint}: ${d.steps.joinToString(", ") { it.detail }}" }
}
