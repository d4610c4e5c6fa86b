/*
 * Room entity for the ai_models table, keyed by a string id; every column must be given, since
 * none has a default.
 */
package com.rendanix.ai.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ai_models")
data class AIModel(
    @PrimaryKey val id: String,
    val name: String,
    val provider: String,
    val size: String,
    val status: String,
    val quantization: String,
    val isDefault: Boolean,
    val downloaded: Boolean,
)
