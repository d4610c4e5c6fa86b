package com.rendanix.ai.ui.theme

import androidx.compose.runtime.Composable

/** Access the Swarm colors from any composable. */
object Swarm {
    val colors: SwarmColors
        /**
         * Reads the current composition's value, so only composables can call it.
         */
        @Composable get() = LocalSwarmColors.current
}
