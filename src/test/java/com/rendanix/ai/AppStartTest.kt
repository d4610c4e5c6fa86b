package com.rendanix.ai

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rendanix.ai.byok.AppPrefs
import com.rendanix.ai.ui.onboarding.OnboardingCopy
import com.rendanix.ai.ui.shell.ShellTab
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start: the Hilt graph, MainActivity's two starts and every listed view model. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val prefs get() = AppPrefs(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun firstStartShowsOnboarding() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onAllNodesWithText(OnboardingCopy.HEADLINE).onFirst().assertIsDisplayed()
        }
    }

    @Test
    fun completedOnboardingStartsInTheShellWithItsFourTabs() {
        prefs.completeOnboarding(configuredLater = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            ShellTab.entries.forEach { compose.onAllNodesWithText(it.label).onFirst().assertIsDisplayed() }
            compose.onAllNodesWithText(OnboardingCopy.HEADLINE).assertCountEquals(0)
        }
    }

    @Test
    fun everyListedViewModelIsCreatedByTheAppsHiltFactory() {
        val listed = listOf(
            com.rendanix.ai.ui.screens.AgentsViewModel::class.java,
            com.rendanix.ai.ui.screens.BuildViewModel::class.java,
            com.rendanix.ai.ui.shell.ChatViewModel::class.java,
            com.rendanix.ai.ui.companion.CompanionViewModel::class.java,
            com.rendanix.ai.ui.companion.DiagnosticsViewModel::class.java,
            com.rendanix.ai.domain.viewmodel.HomeViewModel::class.java,
            com.rendanix.ai.ui.screens.HomeViewModel::class.java,
            com.rendanix.ai.ui.screens.ModelsViewModel::class.java,
            com.rendanix.ai.ui.onboarding.OnboardingViewModel::class.java,
            com.rendanix.ai.ui.byok.ProvidersViewModel::class.java,
            com.rendanix.ai.ui.screens.RemotePCViewModel::class.java,
            com.rendanix.ai.remote.ui.RemoteViewModel::class.java,
            com.rendanix.ai.ui.screens.SettingsViewModel::class.java,
        )
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val keys = EntryPoints.get(activity, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint::class.java)
                    .getViewModelKeys()
                val provider = ViewModelProvider(activity)
                listed.forEach {
                    assertEquals(it.name, true, keys[it])
                    assertEquals(it, provider[it].javaClass)
                }
            }
        }
    }
}
