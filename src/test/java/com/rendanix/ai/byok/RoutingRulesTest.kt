/*
 * Exercises ModelRouter in two parts. plan turns a RoutingConfig plus the available and verified
 * models into an ordered candidate list. execute walks that list calling a supplied block,
 * retrying, backing off and switching models with notices. The router records each backoff into
 * sleeps and uses a seeded Random, so waits are checked without real delays and repeat exactly.
 * The last test round-trips RoutingConfig through FileProviderStateStore in a temporary folder.
 */
package com.rendanix.ai.byok

import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** ModelRouter's planning and fallback rules, and the routing config kept by FileProviderStateStore. */
class RoutingRulesTest {
    @get:Rule
    val files = TemporaryFolder()

    /**
     * JUnit creates a new instance per test method, so this list starts empty in each test.
     */
    private val sleeps = mutableListOf<Long>()
    private val router = ModelRouter(sleep = { sleeps += it }, random = Random(1))

    private val groq70 = ModelInfo("groq", "llama-3.3-70b-versatile")
    private val groq8 = ModelInfo("groq", "llama-3.1-8b-instant")
    private val whisper = ModelInfo("groq", "whisper-large-v3")
    private val orSmall = ModelInfo("openrouter", "mistral-small")
    private val large = ModelInfo("mistral", "mistral-large-latest")
    private val all = listOf(groq70, groq8, whisper, orSmall, large)

    /**
     * Only mistral-large-latest is verified in every plan, which gives it the tie-break bonus.
     */
    private fun plan(config: RoutingConfig, available: List<ModelInfo> = all, pinned: ModelRef? = null, role: RouteRole? = null) =
        router.plan(config, available, verified = setOf(large.ref), role = role, pinned = pinned)

    /**
     * With maxFallbacks 2 there are three candidates. The non-chat whisper is excluded and large
     * leads on its verified bonus. groq70 and orSmall follow as their providers' leaders, so groq8
     * is cut.
     */
    @Test
    fun planningRanksSpreadsProvidersAndHonoursPins() {
        // Quality ties broken by the verified bonus, one leader per provider first, capped at 1 + 2.
        assertEquals(listOf(large, groq70, orSmall), plan(RoutingConfig(maxFallbacks = 2)).candidates)
        // Custom keeps its order, drops refs that are not available and non-chat models.
        val custom = RoutingConfig(
            profile = RoutingProfile.CUSTOM,
            custom = listOf(orSmall.ref, ModelRef("gone", "x"), whisper.ref, groq70.ref),
            rolePins = mapOf(RouteRole.CODING to groq8.ref),
        )
        // The unavailable gone/x ref and the non-chat whisper are removed, leaving orSmall then
        // groq70 in the given order; the CODING pin is ignored without a role.
        assertEquals(listOf(orSmall, groq70), plan(custom).candidates)
        // A pinned model goes first, even a non-chat one; else the role's pin.
        assertEquals(listOf(whisper, orSmall, groq70), plan(custom, pinned = whisper.ref).candidates)
        // With the CODING role, its pinned groq8 goes ahead of the custom list.
        assertEquals(listOf(groq8, orSmall, groq70), plan(custom, role = RouteRole.CODING).candidates)
        // An empty custom list falls back to quality order.
        assertEquals(large, plan(custom.copy(custom = emptyList())).candidates.first())
    }

    @Test
    fun freeFirstAsksBeforeUnknownPrices() {
        val unknown = ModelInfo("groq", "llama-3.3-70b-versatile", free = FreeStatus.UNKNOWN)
        val paid = ModelInfo("mistral", "mistral-large-latest", free = FreeStatus.PAID)
        val free = ModelInfo("openrouter", "mistral-small:free", free = FreeStatus.FREE)
        val config = RoutingConfig(profile = RoutingProfile.FREE_FIRST)

        // With only unknown and paid prices, FREE_FIRST plans nothing and asks for consent.
        plan(config, listOf(unknown, paid)).let {
            assertTrue(it.candidates.isEmpty())
            assertTrue(it.needsUnknownPriceConsent)
        }
        // A pin supplies a model, so nothing is asked.
        plan(config, listOf(unknown, paid), pinned = paid.ref).let {
            assertEquals(listOf(paid), it.candidates)
            assertFalse(it.needsUnknownPriceConsent)
        }
        // Opted in: unknown prices, never paid ones.
        assertEquals(listOf(unknown), plan(config.copy(allowUnknownPrice = true), listOf(unknown, paid)).candidates)
        // Verified free models are used alone.
        assertEquals(listOf(free), plan(config, listOf(unknown, paid, free)).candidates)
    }

    @Test
    fun executeRetriesOnceThenFallsBackAndSkipsAFailedProvider() = runBlocking {
        val groq3 = ModelInfo("groq", "gemma2-9b-it")
        val tried = mutableListOf<ModelInfo>()
        val notices = mutableListOf<RouteNotice>()
        val failed = mutableListOf<Pair<String, ErrorKind>>()
        val outcome = router.execute(
            RoutePlan(listOf(groq70, groq8, groq3, orSmall)),
            onNotice = { notices += it },
            onProviderFailure = { id, e -> failed += id to e.kind },
        ) { m ->
            tried += m
            when (m) {
                // SERVER is retryable, so groq70 is called twice before the router moves on.
                groq70 -> throw ProviderException(ProviderError(ErrorKind.SERVER, "down"))
                // AUTH marks the whole groq provider as failed, so groq3 is skipped.
                groq8 -> throw ProviderException(ProviderError(ErrorKind.AUTH, "bad key"))
                else -> "answer from ${m.id}"
            }
        }
        // The server error is retried once after a backoff; the refused key skips groq3.
        assertEquals(listOf(groq70, groq70, groq8, orSmall), tried)
        // Only the groq70 retry slept; the switch after AUTH did not.
        assertEquals(1, sleeps.size)
        // The exact wait comes from the seeded Random, so only its range is checked.
        assertTrue(sleeps.single() in 450..600)
        // onProviderFailure fires for the AUTH failure only, not for the server error.
        assertEquals(listOf("groq" to ErrorKind.AUTH), failed)
        assertEquals(
            listOf(
                "groq/llama-3.3-70b-versatile had a server error. Switched to groq/llama-3.1-8b-instant.",
                "groq/llama-3.1-8b-instant rejected the API key. Switched to openrouter/mistral-small.",
            ),
            notices.map { it.text },
        )
        // Four attempts: groq70 twice, groq8 once and orSmall once. The outcome carries the same
        // notices the callback saw.
        assertEquals(RouteOutcome.Success("answer from mistral-small", orSmall, notices, 4), outcome)
    }

    @Test
    fun executeFailures() = runBlocking {
        // Text already shown is never replayed on another model.
        val partial = router.execute(RoutePlan(listOf(groq70, orSmall))) {
            // partialOutput signals text was already shown, so the router stops after one attempt
            // instead of trying orSmall.
            throw ProviderException(ProviderError(ErrorKind.NETWORK, "cut"), partialOutput = true)
        } as RouteOutcome.Failure
        assertTrue(partial.partialOutputEmitted)
        assertEquals(groq70, partial.lastModel)
        assertEquals(1, partial.attempts)
        // Every model failing: the last error, one notice per switch.
        val none = router.execute(RoutePlan(listOf(groq70, orSmall))) { m ->
            throw ProviderException(ProviderError(ErrorKind.NOT_FOUND, "no ${m.id}"))
        } as RouteOutcome.Failure
        // When every model fails, the outcome reports the last model's error.
        assertEquals("no mistral-small", none.error.message)
        assertEquals(orSmall, none.lastModel)
        // Two models mean one switch and so one notice.
        assertEquals(1, none.notices.size)
        assertFalse(none.partialOutputEmitted)
        // Nothing connected: nothing is tried.
        val empty = router.execute(RoutePlan(emptyList())) { "never" } as RouteOutcome.Failure
        // An empty plan fails as NOT_FOUND without calling the block.
        assertEquals(ErrorKind.NOT_FOUND, empty.error.kind)
        assertEquals(0, empty.attempts)
        // None of the NETWORK or NOT_FOUND failures above caused a backoff sleep.
        assertTrue(sleeps.isEmpty())
    }

    @Test
    fun routingConfigIsKeptAcrossRestarts() {
        val store = FileProviderStateStore(JsonFileStore(files.root))
        // With no file yet, loading returns the defaults.
        assertEquals(RoutingConfig(), store.loadRouting())
        val config = RoutingConfig(
            profile = RoutingProfile.CUSTOM,
            custom = listOf(orSmall.ref, groq70.ref),
            rolePins = mapOf(RouteRole.CODING to large.ref),
            maxFallbacks = 3,
            allowUnknownPrice = true,
        )
        store.saveRouting(config)
        // A fresh store over the same folder reads back an equal config.
        assertEquals(config, FileProviderStateStore(JsonFileStore(files.root)).loadRouting())
        // Out-of-range and unknown values load as the defaults allow.
        JsonFileStore(files.root).write(
            "routing.json",
            JSONObject("""{"profile":"nope","maxFallbacks":99,"roles":{"ghost":{"provider":"groq","model":"m"}},"custom":[{"provider":""}]}"""),
        )
        // profile nope falls back to the default and maxFallbacks 99 is clamped to 12. The unknown
        // ghost role and the custom entry with an empty provider are dropped.
        assertEquals(RoutingConfig(maxFallbacks = 12), store.loadRouting())
    }
}
