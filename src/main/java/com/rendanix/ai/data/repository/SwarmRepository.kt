package com.rendanix.ai.data.repository

import com.rendanix.ai.data.local.SwarmDao
import com.rendanix.ai.model.Agent
import kotlinx.coroutines.flow.Flow

/** The agents stored on the device, from the Room database. */
class SwarmRepository(private val swarmDao: SwarmDao) {
    fun fetchAgents(): Flow<List<Agent>> = swarmDao.getAllAgents()

    /** Inserts the agent or replaces the stored one with the same id. */
    suspend fun updateAgent(agent: Agent) = swarmDao.insertAgent(agent)
}
