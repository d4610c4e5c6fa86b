package com.rendanix.ai.net.connectivity

/**
 * Tunable connection options. Every default is overridable so the module stays
 * testable and the policy can be tuned without touching the layers.
 */
data class ConnectOptions(
    /** Last-Known-Good endpoint to try first (rank boost). */
    val lastKnownGood: String? = null,
    /** Persistent LKG + Happy-Eyeballs memory. */
    val memory: EndpointMemory? = null,
    /** Happy-Eyeballs RFC 8305 Connection Attempt Delay, per candidate. */
    val staggerMs: Long = 250,
    /** Bounded connect/probe timeout. */
    val connectTimeoutMs: Long = 3000,
    /** false on an IPv4-only link: start IPv4-native, IPv6 last. */
    val ipv6Available: Boolean = true,
    /** Rank LAN above remote. */
    val preferLocal: Boolean = true,
    /** Extra/override transport factories. */
    val transportFactories: List<TransportFactory> = emptyList(),
    /** The probe primitive. Injectable for tests. */
    val probe: PingProbe = DefaultProbe.instance,
    /** Hard cap on candidates considered. */
    val maxCandidates: Int = 16,
    /**
     * Monotonic clock in millis (default [System.nanoTime] based, so it is immune to a
     * wall-clock step) used for the connect deadline. Injectable so the deadline is
     * deterministic in tests and can be driven by a fake clock.
     */
    val clockMs: () -> Long = { System.nanoTime() / 1_000_000 },
)
