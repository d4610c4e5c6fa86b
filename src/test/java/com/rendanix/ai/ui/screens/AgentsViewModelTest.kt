package com.rendanix.ai.ui.screens

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.MainActivity
import com.rendanix.ai.data.local.SwarmDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The local agent list through the app's Hilt graph and the Room database. */
@RunWith(RobolectricTestRunner::class)
class AgentsViewModelTest {
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun agentsViewModel(block: (AgentsViewModel) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { block(ViewModelProvider(it)[AgentsViewModel::class.java]) }
        }

    @Test
    fun addedAndToggledAgentsAreStoredAndSeenByANewViewModel() {
        agentsViewModel { vm ->
            vm.addAgent()
            awaitUntil { vm.uiState.value.agents.size == 1 }
            val agent = vm.uiState.value.agents.single()
            assertEquals(listOf("Agent-1", "Worker", "Idle"), listOf(agent.name, agent.role, agent.status))
            vm.addAgent()
            awaitUntil { vm.uiState.value.agents.size == 2 }
            vm.toggleAgentStatus(agent)
            awaitUntil { vm.uiState.value.agents.first { it.id == agent.id }.status == "Active" }
        }
        val stored = runBlocking {
            SwarmDatabase.getDatabase(ApplicationProvider.getApplicationContext<Context>()).swarmDao().getAllAgents().first()
        }
        assertEquals(setOf("Agent-1" to "Active", "Agent-2" to "Idle"), stored.map { it.name to it.status }.toSet())
        agentsViewModel { fresh ->
            awaitUntil { fresh.uiState.value.agents.size == 2 }
            assertEquals(stored.toSet(), fresh.uiState.value.agents.toSet())
        }
    }
}
