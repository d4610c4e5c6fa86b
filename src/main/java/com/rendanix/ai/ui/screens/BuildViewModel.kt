/*
 * Holds a constructor-injected SwarmRepository and declares no members of its own.
 */
package com.rendanix.ai.ui.screens

import androidx.lifecycle.ViewModel
import com.rendanix.ai.data.repository.SwarmRepository
import javax.inject.Inject

class BuildViewModel @Inject constructor(
    private val repository: SwarmRepository
) : ViewModel()
