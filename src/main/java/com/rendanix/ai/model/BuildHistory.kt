/*
 * Room entity for the build_history table, one row per recorded build.
 */
package com.rendanix.ai.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, an id of 0 lets Room assign the next key on insert.
 */
@Entity(tableName = "build_history")
data class BuildHistory(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val prompt: String,
    val swarmName: String,
    val agentCount: Int,
    val timestamp: Long,
    val resultSummary: String,
)
