package com.rendanix.ai.ui.companion

/** One task of the desktop; [role] is the id of the agent it is assigned to. */
data class TaskItem(
    val title: String,
    val role: String,
    val status: String,
    val output: String = "",
)
