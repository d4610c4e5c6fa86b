package com.rendanix.ai.net.connectivity

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Connects to the best of [target]'s hosts: parses them, ranks them ([rankCandidates]), races
 * them ([raceCandidates]) and keeps the winner in [ConnectOptions.memory].
 */
suspend fun connectBest(target: ConnectTarget, options: ConnectOptions = ConnectOptions()): ConnectResult {
    val parsed = parseHosts(target.hosts, options.transportFactories)
    val lastGood = options.lastKnownGood ?: options.memory?.get(target.fingerprint)
    val race = raceCandidates(rankCandidates(parsed.candidates, lastGood, options), target.fingerprint, options)
    race.success?.let { options.memory?.put(target.fingerprint, it.endpoint.raw) }
    return ConnectResult(race.success?.endpoint, race, parsed)
}

/**
 * The last good host first; then, when IPv6 is unavailable, every IPv6 host last; then LAN before
 * remote (with [ConnectOptions.preferLocal]); otherwise the given order. At most
 * [ConnectOptions.maxCandidates].
 */
internal fun rankCandidates(candidates: List<Candidate>, lastGood: String?, options: ConnectOptions): List<Candidate> =
    candidates.sortedWith(
        compareBy<Candidate>(
            { it.raw != lastGood },
            { !options.ipv6Available && it.isIpv6 },
            { options.preferLocal && !it.isLocal },
        ),
    ).take(options.maxCandidates)

/**
 * Happy-Eyeballs race: candidate n+1 starts [ConnectOptions.staggerMs] after candidate n, or at
 * once when an attempt fails; the first answer wins and the others are cancelled. Each attempt has
 * [ConnectOptions.connectTimeoutMs], measured on [ConnectOptions.clockMs]: a later answer is a
 * timeout.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun raceCandidates(candidates: List<Candidate>, fingerprint: String, options: ConnectOptions): RaceResult = coroutineScope {
    val t0 = options.clockMs()
    val reports = arrayOfNulls<AttemptReport>(candidates.size)
    val successes = arrayOfNulls<AttemptSuccess>(candidates.size)
    val starts = ArrayList<Long>()
    val jobs = ArrayList<Job>()
    val finished = Channel<Int>(Channel.UNLIMITED)
    fun start() {
        val i = jobs.size
        val startMs = options.clockMs() - t0
        starts += startMs
        jobs += launch {
            val (report, success) = attempt(candidates[i], startMs, fingerprint, options)
            reports[i] = report
            successes[i] = success
            finished.send(i)
        }
    }
    var winner: Int? = null
    var done = 0
    if (candidates.isNotEmpty()) start()
    while (winner == null && done < jobs.size) {
        val more = jobs.size < candidates.size
        // select takes either the finished index or the stagger timeout, never loses an index.
        val i = select<Int?> {
            finished.onReceive { it }
            if (more) onTimeout(options.staggerMs) { null }
        }
        if (i == null) { start(); continue }
        done++
        if (successes[i] != null) winner = i else if (more) start()
    }
    jobs.forEach { it.cancel() }
    jobs.joinAll()
    val all = candidates.mapIndexed { i, c ->
        val r = reports[i]
        when {
            i == winner || (r != null && r.outcome != AttemptReport.Outcome.WON) -> r!!
            i < starts.size -> AttemptReport(c, AttemptReport.Outcome.LOST, starts[i])
            else -> AttemptReport(c, AttemptReport.Outcome.NOT_STARTED, null)
        }
    }
    RaceResult(winner, winner?.let { successes[it] }, all, options.clockMs() - t0)
}

private suspend fun attempt(c: Candidate, startMs: Long, fingerprint: String, o: ConnectOptions): Pair<AttemptReport, AttemptSuccess?> {
    val begin = o.clockMs()
    val ping = try {
        withTimeoutOrNull(o.connectTimeoutMs) { o.probe.ping(c.baseUrl, fingerprint, o.connectTimeoutMs) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return AttemptReport(c, AttemptReport.Outcome.FAILED, startMs, o.clockMs() - begin, e) to null
    }
    val ms = o.clockMs() - begin
    if (ping == null || ms > o.connectTimeoutMs) return AttemptReport(c, AttemptReport.Outcome.TIMED_OUT, startMs, ms) to null
    val endpoint = ConnectedEndpoint(c.raw, c.host, c.port, c.baseUrl, c.label, ms)
    return AttemptReport(c, AttemptReport.Outcome.WON, startMs, ms) to AttemptSuccess(endpoint, ping)
}
