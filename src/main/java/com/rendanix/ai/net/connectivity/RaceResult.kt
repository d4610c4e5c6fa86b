package com.rendanix.ai.net.connectivity

/**
 * The outcome of one connect race, plus a per-attempt report for every
 * candidate.
 *
 * @property winnerIndex index of the winning attempt, or null if none won.
 * @property success the winning [AttemptSuccess], or null if none won.
 * @property reports one [AttemptReport] per attempt.
 * @property totalMs wall time for the whole race.
 */
class RaceResult(
    val winnerIndex: Int?,
    val success: AttemptSuccess?,
    val reports: List<AttemptReport>,
    val totalMs: Long,
)
