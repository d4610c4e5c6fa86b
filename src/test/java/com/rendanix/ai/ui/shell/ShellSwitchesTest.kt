package com.rendanix.ai.ui.shell

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.MainActivity
import com.rendanix.ai.byok.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The More page's switches are kept in AppPrefs and act on the next start; Run setup restarts onboarding. */
@RunWith(RobolectricTestRunner::class)
class ShellSwitchesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** How many views of the web app were started since the last call. */
    private fun webViews() = generateSequence { shadowOf(app).nextStartedActivity }
        .count { it.action == Intent.ACTION_VIEW && it.dataString == MainActivity.WEB_APP }

    private fun more(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun switchesPersistAndStartInWebOpensTheWebApp() {
        val prefs = AppPrefs(app)
        prefs.completeOnboarding(configuredLater = true)
        ActivityScenario.launch(MainActivity::class.java).use {
            assertEquals(0, webViews())
            compose.onNodeWithText("More").performClick()
            more("Start in web")
            more("Reduce motion")
            more("Open web")
            assertEquals(1, webViews())
        }
        assertEquals("web", prefs.getStartMode())
        assertTrue(prefs.getReduceMotion())
        ActivityScenario.launch(MainActivity::class.java).use {
            assertEquals(1, webViews())
            compose.onNodeWithText("More").performClick()
            compose.onNode(hasText("Start in web") and isOn()).assertExists()
            compose.onNode(hasText("Reduce motion") and isOn()).assertExists()
            more("Run setup")
            compose.onNodeWithText("Step 1 of 6").assertExists()
        }
        assertFalse(prefs.getOnboardingComplete())
    }
}
