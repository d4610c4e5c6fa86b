package com.rendanix.ai.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An agent stored on the device. Only id, name, role and status are required; the other columns
 * start empty.
 */
@Entity(tableName = "agents")
data class Agent(
    @PrimaryKey val id: String,
    val name: String,
    val role: String,
    val status: String,
    val model: String = "",
    val performance: Double = 0.0,
    val tasksCompleted: Int = 0,
    val specialty: String = "",
    val currentTask: String? = null,
)
