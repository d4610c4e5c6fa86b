/*
 * Sets up the Hilt application object, which holds an injected SwarmRepository.
 */
package com.rendanix.ai

import com.rendanix.ai.data.repository.SwarmRepository
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class App : Hilt_App() {
    @Inject
    lateinit var swarmRepository: SwarmRepository
}
