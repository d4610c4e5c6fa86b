package com.rendanix.ai.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rendanix.ai.model.Agent
import kotlinx.coroutines.flow.Flow

@Dao
interface SwarmDao {
    @Query("SELECT * FROM agents")
    fun getAllAgents(): Flow<List<Agent>>

    /** Inserts the agent, replacing a stored one with the same id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAgent(agent: Agent)
}
