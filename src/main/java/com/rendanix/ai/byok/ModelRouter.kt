/*
 * Ranks the available models into a capped fallback chain for a routing profile, then runs a
 * caller-supplied attempt against each candidate in turn until one succeeds. plan scores models
 * from their id patterns and context size, spreads providers out, puts a pinned model first,
 * removes duplicates and non-chat entries, and trims the result. execute works through that
 * RoutePlan. It retries a model once after a jittered backoff for transient errors, skips the
 * later candidates of any provider whose error kind is providerWide, and records a notice at each
 * switch.
 */
package com.rendanix.ai.byok

import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * The BYOK auto-router. Pure policy: it plans an ordered fallback chain from
 * live models and prices, then executes it with same-model retry and
 * cross-provider fallback. It knows nothing about HTTP or Android — callers
 * supply the candidates and an `attempt` lambda.
 */
class ModelRouter(
    private val sleep: suspend (Long) -> Unit = { delay(it) },
    private val random: Random = Random.Default,
) {

    // ---- heuristics (no vendor strings outside this section) ----

    private val strong = Regex(
        "(?i)\\b(pro|large|opus|sonnet|ultra|max)\\b|" +
            "405b|480b|671b|235b|120b|110b|90b|72b|70b|" +
            "deepseek-(r1|v3)|kimi-k2|qwen3|gpt-oss-120b|gemini-2\\.5-pro|" +
            "llama-4|mistral-large|magistral-medium|mistral-medium"
    )
    // Tokens must sit between separators or the id's ends, so "x-8b" matches but "x-18b" does not.
    private val weak = Regex("(?i)(^|[-_/:])(1b|1\\.5b|2b|3b|4b|7b|8b|9b|nano|tiny|mini|lite|small|instant|flash-lite)([-_.:]|$)")
    // The coding and fastName patterns are plain substring matches. coding feeds codingScore, and
    // fastName is only a FAST tie-breaker.
    private val coding = Regex("(?i)coder|codestral|devstral|code|deepseek|qwen3|kimi|gpt-oss|glm-4|swe")
    private val fastName = Regex("(?i)flash|mini|small|instant|8b|lite|turbo")
    // A nonChat match costs 10 points in quality and removes the model from every plan unless it
    // is the pinned one.
    private val nonChat = Regex("(?i)tts|image|audio|embed|guard|transcribe|realtime|whisper|vision-only|moderation")
    private val unstable = Regex("(?i)preview|exp|beta|alpha")

    // ---- planning ----

    private fun quality(m: ModelInfo): Double {
        // Example: an id matching both strong and weak, with a 128000-token context, scores 3.0 -
        // 1.5 + 0.5 = 2.0. A null context counts as 0.
        var s = 0.0
        if (strong.containsMatchIn(m.id)) s += 3.0
        if (weak.containsMatchIn(m.id)) s -= 1.5
        if (unstable.containsMatchIn(m.id)) s -= 0.5
        if (nonChat.containsMatchIn(m.id)) s -= 10.0
        if ((m.contextWindow ?: 0) >= 100_000) s += 0.5
        return s
    }

    // Halving quality and adding a flat 4.0 means a coding match outranks any general strength. A
    // plain coder model scores 4.0, while a strong long-context model without a coding match
    // scores 1.75.
    private fun codingScore(m: ModelInfo): Double =
        quality(m) * 0.5 + if (coding.containsMatchIn(m.id)) 4.0 else 0.0

    /**
     * Build the ordered chain. Models in [verified] get a bonus that acts as a
     * tie-breaker when ranking.
     */
    fun plan(
        config: RoutingConfig,
        available: List<ModelInfo>,
        verified: Set<ModelRef> = emptySet(),
        latency: Map<String, Long> = emptyMap(),
        role: RouteRole? = null,
        pinned: ModelRef? = null,
    ): RoutePlan {
        val byRef = available.associateBy { it.ref }

        // The 1.0 bonus exceeds the unstable and context adjustments. A verified unstable model
        // (0.5) therefore ranks above an unverified plain one (0.0).
        fun bonus(m: ModelInfo) = if (m.ref in verified) 1.0 else 0.0
        val qSort = compareByDescending<ModelInfo> { quality(it) + bonus(it) }
        val cSort = compareByDescending<ModelInfo> { codingScore(it) + bonus(it) }

        var needsConsent = false
        val chain = when (config.profile) {
            RoutingProfile.CUSTOM -> {
                // CUSTOM keeps the user's order without diversifying. It falls back to quality
                // order when none of the listed refs is available.
                val picked = config.custom.mapNotNull { byRef[it] }
                picked.ifEmpty { available.sortedWith(qSort) }
            }
            RoutingProfile.RECOMMENDED -> diversify(available.sortedWith(qSort))
            RoutingProfile.BEST_CODING -> diversify(available.sortedWith(cSort))
            // Providers with no latency sample sort last. sortedWith is stable, so fully tied
            // models keep their input order.
            RoutingProfile.FAST -> available.sortedWith(
                compareBy<ModelInfo> { latency[it.providerId] ?: Long.MAX_VALUE }
                    .thenBy { if (it.ref in verified) 0 else 1 }
                    .thenBy { if (fastName.containsMatchIn(it.id)) 0 else 1 }
                    .thenBy { if (nonChat.containsMatchIn(it.id)) 1 else 0 }
            )
            // UNKNOWN-priced models are used only when no FREE model exists and they are allowed.
            // Otherwise the chain is empty and consent is flagged only if there was something to
            // consent to.
            RoutingProfile.FREE_FIRST -> {
                val free = available.filter { it.free == FreeStatus.FREE }
                when {
                    free.isNotEmpty() -> diversify(free.sortedWith(qSort))
                    config.allowUnknownPrice ->
                        diversify(available.filter { it.free == FreeStatus.UNKNOWN }.sortedWith(qSort))
                    else -> { needsConsent = available.isNotEmpty(); emptyList() }
                }
            }
        }

        // Per-agent override promotes a pinned model (this call's, else the role's).
        val pin = pinned ?: role?.let { config.rolePins[it] }
        // A pin whose ref is not among the available models is ignored.
        val pinnedModel = pin?.let { byRef[it] }
        val ordered = listOfNotNull(pinnedModel) + chain

        // Dedupe; unless pinned, drop non-chat candidates.
        val seen = HashSet<ModelRef>()
        // seen.add returns false for repeats, so the pinned model's later copy in the chain is
        // dropped and it keeps first place.
        val clean = ordered.filter { seen.add(it.ref) }
            .filter { it.ref == pinnedModel?.ref || !nonChat.containsMatchIn(it.id) }

        // Negative maxFallbacks is treated as 0, so at least one candidate survives. A
        // maxFallbacks of 2 allows up to 3 models.
        val capped = clean.take(config.maxFallbacks.coerceAtLeast(0) + 1)
        // An available pin means the plan already has a candidate, so no consent is requested.
        return RoutePlan(capped, needsUnknownPriceConsent = needsConsent && pinnedModel == null)
    }

    /** Maximize cross-provider failover: put the top model of each provider first. */
    private fun diversify(sorted: List<ModelInfo>): List<ModelInfo> {
        val seenProv = HashSet<String>()
        // Example: [A1, B1, A2, B2] gives first = [A1, B1], and the result is [A1, B1, A2, B2].
        val first = sorted.filter { seenProv.add(it.providerId) }
        return first + sorted.filter { it !in first }
    }

    // ---- execution ----

    /** Bounded, jittered backoff, capped at 2 s. */
    private fun backoffMs(retryAfterSec: Long?): Long {
        // A null retryAfter gives 600 ms and 1 s gives 1000 ms. The jitter factor lies in [0.75,
        // 1.0), and the final clamp lifts a zero hint to 100 ms.
        val base = retryAfterSec?.let { it * 1000L }?.coerceAtMost(2000L) ?: 600L
        val jittered = base * (0.75 + random.nextDouble() * 0.25)
        return jittered.toLong().coerceIn(100, 2000)
    }

    suspend fun <T> execute(
        plan: RoutePlan,
        onNotice: (RouteNotice) -> Unit = {},
        onProviderFailure: (providerId: String, error: ProviderError) -> Unit = { _, _ -> },
        attempt: suspend (ModelInfo) -> T,
    ): RouteOutcome<T> {
        val notices = mutableListOf<RouteNotice>()
        val skippedProviders = mutableSetOf<String>()
        var attempts = 0
        var lastError: ProviderError? = null
        var lastModel: ModelInfo? = null
        var pendingSwitch: Pair<ModelInfo, ErrorKind>? = null

        // An empty plan fails at once with no model and zero attempts, and attempt is never
        // called.
        if (plan.candidates.isEmpty()) {
            return RouteOutcome.Failure(
                ProviderError(ErrorKind.NOT_FOUND, "No connected model is available. Connect a provider in Providers."),
                null, notices = notices, attempts = 0, partialOutputEmitted = false,
            )
        }

        candidateLoop@ for (model in plan.candidates) {
            // A skipped provider stays skipped for the rest of this execution.
            if (model.providerId in skippedProviders) continue
            // pendingSwitch is set only after a failure, so the first candidate never gets a
            // notice. Each later candidate that is actually tried reports the model and error kind
            // it replaces.
            pendingSwitch?.let { (from, kind) ->
                val n = RouteNotice(fromModel = from.ref, toModel = model.ref, reason = kind)
                notices += n; onNotice(n)
            }
            var sameModelRetried = false
            modelLoop@ while (true) {
                attempts++
                try {
                    val result = attempt(model)
                    return RouteOutcome.Success(result, model, notices, attempts)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    val err = (e as? ProviderException)?.error
                        ?: ErrorClassifier.classify(model.providerId, e)
                    lastError = err; lastModel = model
                    // Bytes already shown → never replay. Surface as-is.
                    if (e is ProviderException && e.partialOutput) {
                        return RouteOutcome.Failure(err, lastModel, notices, attempts, partialOutputEmitted = true)
                    }
                    // A rate limit counts as retryable only if the wait is 2 s or less. A missing
                    // hint becomes Long.MAX_VALUE, so a 3 s or absent hint moves straight on to
                    // the next candidate.
                    val retryable = err.kind == ErrorKind.TIMEOUT || err.kind == ErrorKind.SERVER ||
                        err.kind == ErrorKind.NETWORK ||
                        (err.kind == ErrorKind.RATE_LIMIT && (err.retryAfterSec ?: Long.MAX_VALUE) <= 2)
                    // Same-model retry first, once.
                    if (retryable && !sameModelRetried) {
                        sleep(backoffMs(err.retryAfterSec))
                        sameModelRetried = true
                        continue@modelLoop
                    }
                    // onProviderFailure fires once per provider, because its remaining candidates
                    // are skipped afterwards.
                    if (err.kind.providerWide) {
                        skippedProviders += model.providerId
                        onProviderFailure(model.providerId, err)
                    }
                    pendingSwitch = model to err.kind
                    continue@candidateLoop
                }
            }
        }
        // Reached after every candidate failed or was skipped. It reports the most recent error
        // and the model that produced it.
        return RouteOutcome.Failure(
            lastError ?: ProviderError(ErrorKind.UNKNOWN, "No model could answer."),
            lastModel, notices, attempts, partialOutputEmitted = false,
        )
    }
}
