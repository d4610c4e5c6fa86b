package com.rendanix.ai.ui.screens

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.MainActivity
import com.rendanix.ai.byok.AppPrefs
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Agents screen from More: agents added and toggled there are kept in Room across a restart. */
@RunWith(RobolectricTestRunner::class)
class AgentsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitForAgent(name: String, status: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(name) and hasText(status)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openAgents() {
        compose.onNodeWithText("More").performClick()
        compose.onNodeWithText("Agents").performScrollTo().performClick()
    }

    @Test
    fun agentsAreAddedToggledAndKeptAcrossARestart() {
        AppPrefs(ApplicationProvider.getApplicationContext()).completeOnboarding(configuredLater = true)
        ActivityScenario.launch(MainActivity::class.java).use {
            openAgents()
            compose.onNodeWithText("No agents yet").assertExists()
            compose.onNodeWithText("Add agent").performClick()
            waitForAgent("Agent-1", "Idle")
            compose.onNodeWithText("Add agent").performClick()
            waitForAgent("Agent-2", "Idle")
            compose.onNodeWithText("Agent-1").performClick()
            waitForAgent("Agent-1", "Active")
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openAgents()
            waitForAgent("Agent-1", "Active")
            waitForAgent("Agent-2", "Idle")
        }
    }
}
