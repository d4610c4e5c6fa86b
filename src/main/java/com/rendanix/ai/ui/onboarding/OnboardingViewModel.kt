package com.rendanix.ai.ui.onboarding

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.rendanix.ai.byok.AppPrefs

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Drives the onboarding wizard. All navigation state lives in [OnboardingFlow] and is
 * persisted via [SavedStateHandle] so it survives process death.
 */
class OnboardingViewModel @Inject constructor(
    private val saved: SavedStateHandle,
    private val prefs: AppPrefs,
) : ViewModel() {

    /**
     * A missing or malformed saved value starts a fresh wizard at WELCOME.
     */
    private val _flow = MutableStateFlow(OnboardingFlow.decode(saved[KEY]))
    val flow: StateFlow<OnboardingFlow> = _flow.asStateFlow()

    /**
     * All changes go through here so the StateFlow and saved state never diverge.
     */
    private fun set(value: OnboardingFlow) {
        _flow.value = value
        saved[KEY] = value.encode()
    }

    fun next() = set(_flow.value.next())

    /** Returns true when a step was taken back; false when already at the first step. */
    fun back(): Boolean {
        // Null means the wizard is already at WELCOME, and nothing is saved.
        val moved = _flow.value.back() ?: return false
        set(moved)
        return true
    }

    fun toggle(id: String) = set(_flow.value.toggle(id))

    fun connect(id: String) = set(_flow.value.connect(id))

    // Jumps directly to the given step, keeping the selection.
    fun goTo(step: OnboardingStep) = set(_flow.value.copy(step = step))

    /** Completes onboarding in prefs and resets the wizard. */
    fun finish(configuredLater: Boolean) {
        // Prefs are updated before the wizard state is cleared.
        prefs.completeOnboarding(configuredLater)
        set(OnboardingFlow()) // reset the wizard to step 1 for a future re-run
    }

    /** Resets onboarding in prefs and restarts the wizard. */
    fun restart() {
        prefs.resetOnboarding()
        set(OnboardingFlow()) // OnboardingFlow() defaults to step WELCOME
    }

    companion object {
        private const val KEY = "onboarding.flow"
    }
}
