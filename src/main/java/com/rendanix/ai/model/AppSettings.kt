/*
 * Room entity for the settings table, keyed by an integer id that the caller supplies; every
 * field, including temperature and maxTokens, must be given because none has a default.
 */
package com.rendanix.ai.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class AppSettings(
    @PrimaryKey val id: Int,
    val themeMode: String,
    val activeProvider: String,
    val localInferenceEnabled: Boolean,
    val maxThreads: Int,
    val telemetryEnabled: Boolean,
    val selectedModelId: String,
    val temperature: Float,
    val maxTokens: Int,
    val ollamaEndpoint: String,
)
