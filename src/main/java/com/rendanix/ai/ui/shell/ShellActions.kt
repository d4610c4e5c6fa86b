/*
 * Bundles shell navigation callbacks with two boolean settings, each paired with its setter, so
 * callers pass one value.
 */
package com.rendanix.ai.ui.shell

internal data class ShellActions(
    val openWeb: () -> Unit,
    val openAccount: () -> Unit,
    val openCompanion: () -> Unit,
    val openAgents: () -> Unit,
    val runSetup: () -> Unit,
    val startInWeb: Boolean,
    val setStartInWeb: (Boolean) -> Unit,
    val reduceMotion: Boolean,
    val setReduceMotion: (Boolean) -> Unit,
)
