package com.rendanix.ai.net.connectivity

/**
 * What happened to one candidate in a race.
 *
 * @property startMs when the attempt started, from the race's start; null if it never started.
 * @property elapsedMs how long the attempt ran.
 * @property error why the attempt failed, for [Outcome.FAILED].
 */
data class AttemptReport(
    val candidate: Candidate,
    val outcome: Outcome,
    val startMs: Long?,
    val elapsedMs: Long = 0,
    val error: Throwable? = null,
) {
    enum class Outcome { WON, FAILED, TIMED_OUT, LOST, NOT_STARTED }

    /** The attempt as ordered diagnostic steps. */
    fun steps(): List<DiagnosticStep> {
        val steps = mutableListOf(
            DiagnosticStep("route", true, candidate.label),
            DiagnosticStep("start", startMs != null, startMs?.let { "started at +$it ms" } ?: "not started"),
        )
        val ping = when (outcome) {
            Outcome.WON -> "answered in $elapsedMs ms"
            Outcome.FAILED -> "failed after $elapsedMs ms: ${error?.message ?: error?.javaClass?.simpleName}"
            Outcome.TIMED_OUT -> "no answer within $elapsedMs ms"
            Outcome.LOST -> "cancelled, another host won"
            Outcome.NOT_STARTED -> null
        }
        if (ping != null) steps += DiagnosticStep("ping", outcome == Outcome.WON, ping)
        return steps
    }
}
