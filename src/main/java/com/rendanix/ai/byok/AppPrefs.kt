/*
 * Persists onboarding progress and shell settings in two private SharedPreferences files, one per
 * concern. Onboarding completion is not stored as a flag but derived from the saved timestamp, so
 * completing and resetting only touch the two onboarding keys. Every setter uses apply(), which
 * updates the in-memory values at once and writes to disk in the background.
 */
package com.rendanix.ai.byok

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Onboarding and shell preferences, stored under `swarm-onboarding` and
 * `swarm-shell`.
 */
@Singleton
class AppPrefs @Inject constructor(@ApplicationContext context: Context) {
    private val onboarding = context.getSharedPreferences("swarm-onboarding", Context.MODE_PRIVATE)
    private val shell = context.getSharedPreferences("swarm-shell", Context.MODE_PRIVATE)

    fun getOnboardingCompletedAt(): Long = onboarding.getLong("completedAt", 0L)
    /**
     * A stored time of 0, which is also the default when the key is absent, counts as never
     * completed.
     */
    fun getOnboardingComplete(): Boolean = getOnboardingCompletedAt() > 0
    fun getConfiguredLater(): Boolean = onboarding.getBoolean("configuredLater", false)

    fun completeOnboarding(configuredLater: Boolean) {
        onboarding.edit()
            .putLong("completedAt", System.currentTimeMillis())
            .putBoolean("configuredLater", configuredLater)
            .apply()
    }

    fun resetOnboarding() {
        // Removing both keys makes later reads fall back to 0 and false, so onboarding reads as
        // incomplete again.
        onboarding.edit().remove("completedAt").remove("configuredLater").apply()
    }

    /**
     * Uses "native" both when the key is absent and when the stored value comes back null.
     */
    fun getStartMode(): String = shell.getString("startMode", "native") ?: "native"
    fun setStartMode(value: String) {
        shell.edit().putString("startMode", value).apply()
    }

    fun getReduceMotion(): Boolean = shell.getBoolean("reduceMotion", false)
    fun setReduceMotion(value: Boolean) {
        shell.edit().putBoolean("reduceMotion", value).apply()
    }
}
