package com.rendanix.ai

import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's start (README, run.sh): launches MainActivity under Robolectric, performs the steps
 * listed in the file named by -Dapp.steps and writes what is on screen after each step to
 * -Dapp.out. The app's data directory is restored from and saved to -Dapp.data, so a second run
 * is a restart. Steps: click=TEXT, type=FIELD=TEXT, wait=TEXT, sleep=MS, back.
 * The screen is a tall phone's, so that long pages fit. Not a test: surefire runs it only when
 * named (-Dtest=RunApp).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class RunApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val out = StringBuilder()

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val data = System.getProperty("app.data")?.let(::File)
        if (data != null && data.isDirectory) data.copyRecursively(context.dataDir, overwrite = true)
        val steps = System.getProperty("app.steps")?.let { File(it).readLines() }.orEmpty().filter { it.isNotBlank() }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            screen("start")
            for (step in steps) {
                val (verb, arg) = step.split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                runCatching {
                    when (verb) {
                        "click" -> node(arg).also { runCatching { it.performScrollTo() } }.performClick()
                        "type" -> arg.split("=", limit = 2).let { (field, text) ->
                            compose.onNode(hasSetTextAction() and hasText(field, substring = true)).performTextReplacement(text)
                        }
                        "wait" -> compose.waitUntil(30_000) {
                            compose.onAllNodes(hasText(arg, substring = true)).fetchSemanticsNodes().isNotEmpty()
                        }
                        // Real time for the network, the same time for the main looper's clock.
                        "sleep" -> repeat((arg.toLong() / 50).toInt()) {
                            Thread.sleep(50)
                            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                        }
                        "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                        else -> error("unknown step")
                    }
                    // A user's pace: background work such as a database write lands before the screen is read.
                    repeat(6) { Thread.sleep(50); compose.waitForIdle() }
                }.onFailure { out.append("!! $step failed: ${it.message?.lineSequence()?.first()}\n") }
                screen(step)
            }
            Thread.sleep(500) // SharedPreferences.apply() writes in the background
        }
        if (data != null) { data.deleteRecursively(); context.dataDir.copyRecursively(data) }
        File(System.getProperty("app.out", "target/app-screen.txt")).writeText(out.toString())
    }

    /** The first clickable node with exactly [text], else the first whose text contains it. */
    private fun node(text: String): SemanticsNodeInteraction {
        val exact = hasText(text) and hasClickAction()
        return if (compose.onAllNodes(exact).fetchSemanticsNodes().isNotEmpty()) compose.onAllNodes(exact)[0]
        else compose.onAllNodes(hasText(text, substring = true) and hasClickAction())[0]
    }

    private fun screen(title: String) {
        out.append("== $title\n")
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        while (true) {
            val intent = app.nextStartedActivity ?: break
            out.append("  [started activity] ${intent.action} ${intent.dataString ?: intent.component?.className}\n")
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, "  ") }
    }

    private fun print(node: SemanticsNode, indent: String) {
        val c = node.config
        val texts = (c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text?.let { "\"$it\"" }) +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" }).filter { it.isNotBlank() }
        val marks = listOfNotNull(
            c.getOrNull(SemanticsProperties.Role)?.toString(),
            c.getOrNull(SemanticsProperties.ToggleableState)?.toString(),
            "selected".takeIf { c.getOrNull(SemanticsProperties.Selected) == true },
            "disabled".takeIf { c.contains(SemanticsProperties.Disabled) },
        )
        val deeper = if (texts.isNotEmpty()) {
            out.append(indent).append(if (marks.isEmpty()) "" else marks.joinToString(",", "[", "] ")).append(texts.joinToString(" | ")).append('\n')
            "$indent  "
        } else indent
        node.children.forEach { print(it, deeper) }
    }
}
