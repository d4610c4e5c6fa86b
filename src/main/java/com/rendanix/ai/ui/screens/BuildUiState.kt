/*
 * Holds the build screen's prompt, whether it is running, and its output.
 */
package com.rendanix.ai.ui.screens

data class BuildUiState(
    val prompt: String = "",
    val isExecuting: Boolean = false,
    val output: String = ""
)
