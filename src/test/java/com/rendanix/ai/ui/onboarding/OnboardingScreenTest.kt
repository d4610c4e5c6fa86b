/*
 * Launches MainActivity under Robolectric on a first start and walks the six-step onboarding
 * wizard by clicking visible text. Two providers are chosen, a key is saved for one, the activity
 * is recreated mid-walk, and the test steps back and forth before finishing. After the activity
 * closes, AppPrefs and ProviderKeyStore are read to check the saved outcome.
 */
package com.rendanix.ai.ui.onboarding

import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.MainActivity
import com.rendanix.ai.byok.AppPrefs
import com.rendanix.ai.byok.ProviderKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A first start walks the wizard through OnboardingViewModel and lands in the shell. */
@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {
    /**
     * An empty rule, because the activity is launched by ActivityScenario rather than by the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Clicks the clickable node with [text]; the last step's title is "Finish" too. */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun choosingTwoConnectingOneAndFinishingLandsInTheShell() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // use closes the scenario before the stored preferences are checked.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Step 1 of 6").assertExists()
            click("Next")
            click("Groq")
            click("OpenRouter")
            click("Next")
            compose.onNodeWithText("Provider 1 of 2").assertExists()
            compose.onNodeWithTag("provider-key-groq").performTextInput("gsk_onboarding")
            // Saving the first key moves on to the second provider asynchronously, hence the wait.
            click("Save")
            waitFor("Provider 2 of 2")
            // The wizard keeps its place when the activity is recreated.
            scenario.recreate()
            compose.onNodeWithText("Provider 2 of 2").assertExists()
            // The second provider has no key, and Next still moves on to step 4.
            click("Next")
            compose.onNodeWithText("Step 4 of 6").assertExists()
            // Back from step 4 returns to the last provider rather than the first.
            click("Back")
            compose.onNodeWithText("Provider 2 of 2").assertExists()
            click("Next")
            click("Next")
            click("Fast")
            // The selection settles asynchronously, so the assertion is retried until it passes or
            // 10 s run out.
            compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Fast").assertIsSelected() }.isSuccess }
            click("Next")
            compose.onNodeWithText("Step 6 of 6").assertExists()
            click("Finish")
            // The shell's four tabs show that the wizard has closed.
            listOf("Chat", "Providers", "Models", "More").forEach { compose.onNodeWithText(it).assertExists() }
        }
        val prefs = AppPrefs(context)
        // Finishing marks onboarding complete and does not set the configure-later flag.
        assertTrue(prefs.getOnboardingComplete())
        assertFalse(prefs.getConfiguredLater())
        // The hint is built from the key's last four characters: "gsk_onboarding" gives "…ding".
        assertEquals("…ding", ProviderKeyStore(context).hint("groq"))
    }
}
