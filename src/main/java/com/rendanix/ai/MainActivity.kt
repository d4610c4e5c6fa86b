package com.rendanix.ai

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendanix.ai.account.AccountApp
import com.rendanix.ai.byok.AppPrefs
import com.rendanix.ai.remote.RemoteClient
import com.rendanix.ai.ui.companion.CompanionScreen
import com.rendanix.ai.ui.onboarding.OnboardingScreen
import com.rendanix.ai.ui.onboarding.OnboardingViewModel
import com.rendanix.ai.ui.screens.AgentsScreen
import com.rendanix.ai.ui.shell.ShellActions
import com.rendanix.ai.ui.shell.SwarmShell
import com.rendanix.ai.ui.theme.SwarmAITheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The single activity: the onboarding wizard until it is complete, then the shell, from whose
 * More page the Account, Companion and Agents screens open. In the "web" start mode the web app opens
 * in the browser when the activity is first created.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var prefs: AppPrefs
    @Inject lateinit var client: RemoteClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null && prefs.getStartMode() == "web") openWeb()
        setContent { SwarmAITheme { Content() } }
    }

    @Composable
    private fun Content() {
        val onboarding: OnboardingViewModel = viewModel()
        // Mirrors prefs.getOnboardingComplete(); re-read when the wizard finishes or restarts.
        var complete by remember { mutableStateOf(prefs.getOnboardingComplete()) }
        var page by rememberSaveable { mutableStateOf(Page.SHELL) }
        var startInWeb by remember { mutableStateOf(prefs.getStartMode() == "web") }
        var reduceMotion by remember { mutableStateOf(prefs.getReduceMotion()) }
        // Keeps the shell's selected tab while another page is open; back returns to it.
        val shellState = rememberSaveableStateHolder()
        BackHandler(enabled = page != Page.SHELL) { page = Page.SHELL }
        if (!complete) {
            OnboardingScreen(onFinished = { complete = prefs.getOnboardingComplete() }, viewModel = onboarding)
        } else when (page) {
            Page.ACCOUNT -> AccountApp(onBack = { page = Page.SHELL })
            Page.COMPANION -> CompanionScreen(onBack = { page = Page.SHELL })
            Page.AGENTS -> AgentsScreen(onBack = { page = Page.SHELL })
            Page.SHELL -> shellState.SaveableStateProvider(Page.SHELL) {
                SwarmShell(ShellActions(
                    openWeb = ::openWeb,
                    openAccount = { page = Page.ACCOUNT },
                    openCompanion = { page = Page.COMPANION },
                    openAgents = { page = Page.AGENTS },
                    runSetup = { onboarding.restart(); complete = prefs.getOnboardingComplete() },
                    startInWeb = startInWeb,
                    setStartInWeb = { prefs.setStartMode(if (it) "web" else "native"); startInWeb = it },
                    reduceMotion = reduceMotion,
                    setReduceMotion = { prefs.setReduceMotion(it); reduceMotion = it },
                ))
            }
        }
    }

    private fun openWeb() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(WEB_APP)))

    private enum class Page { SHELL, ACCOUNT, COMPANION, AGENTS }

    companion object {
        /** The web app's address, the one ProviderClient sends as its referer. */
        const val WEB_APP = "https://www.chat-app.example"
    }
}
