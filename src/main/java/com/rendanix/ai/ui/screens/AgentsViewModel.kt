/*
 * Mirrors the repository's agent stream into screen state and writes agent changes back.
 * Collection starts at creation and replaces the whole state with each emitted list. Add and
 * toggle only call the repository, so their results reach the screen solely through that stream.
 */
package com.rendanix.ai.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rendanix.ai.data.repository.SwarmRepository
import com.rendanix.ai.model.Agent

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AgentsViewModel @Inject constructor(
    private val repository: SwarmRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(AgentsUiState())
    val uiState: StateFlow<AgentsUiState> = _uiState.asStateFlow()

    init {
        // Observe agents from the repository
        viewModelScope.launch {
            repository.fetchAgents().collect { agents ->
                _uiState.value = AgentsUiState(agents)
            }
        }
    }

    fun addAgent() {
        viewModelScope.launch {
            // The name uses the current list size, so with three agents shown this creates
            // Agent-4.
            val newAgent = Agent(
                id = "agent-${System.currentTimeMillis()}",
                name = "Agent-${_uiState.value.agents.size + 1}",
                role = "Worker",
                status = "Idle"
            )
            repository.updateAgent(newAgent)
        }
    }

    fun toggleAgentStatus(agent: Agent) {
        viewModelScope.launch {
            // Any status other than "Active", such as "Idle", becomes "Active".
            val updated = agent.copy(
                status = if (agent.status == "Active") "Idle" else "Active"
            )
            repository.updateAgent(updated)
        }
    }
}
