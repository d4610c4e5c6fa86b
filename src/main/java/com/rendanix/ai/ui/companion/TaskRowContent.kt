/*
 * Draws one task as a padded column of composables, reading only the task given at construction;
 * invoke must be called inside a composition.
 */
package com.rendanix.ai.ui.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card body for a task: title, assigned agent with status, and the output of failed or blocked tasks.
 */
internal class TaskRowContent(private val task: TaskItem) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier.fillMaxWidth().padding(14.dp),
        ) {
            Text(task.title, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment .CenterVertically) { 
                // Uses the name of the agent whose id equals the task's role; when no agent
                // matches, it shows the raw role string.
                val agentName = desktopAgents.find { it.id == task.role }?.name ?: task.role
                // Weight 1f gives the name the row's leftover width, so the status pill sits at
                // the end.
                Text(agentName, fontSize = 11.sp, color = muted, modifier = Modifier.weight(1f)) 
                StatusPill(task.status) 
            }
            // Shows output only for these two statuses when it has non-whitespace text, capped at
            // 600 characters; a failed task with empty output shows just the title and the agent
            // row.
            if (task.status in listOf("failed", "blocked") && task.output.isNotBlank()) {
                Text(task.output.take(600), fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
