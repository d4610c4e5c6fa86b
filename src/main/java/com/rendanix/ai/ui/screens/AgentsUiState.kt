/*
 * Holds the list of agents the agents screen renders, empty until loaded.
 */
package com.rendanix.ai.ui.screens

import com.rendanix.ai.model.Agent

data class AgentsUiState(
    val agents: List<Agent> = emptyList()
)
