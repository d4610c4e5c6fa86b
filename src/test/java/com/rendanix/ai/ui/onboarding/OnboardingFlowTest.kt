/*
 * Tests the OnboardingFlow value on its own: moving through CHOOSE, one CONNECT per selected
 * provider, TEST and FINISH; selecting providers by id; and the pipe-separated text form that
 * encode writes and decode reads. Methods return new flows, or the same instance when nothing
 * changes.
 */
package com.rendanix.ai.ui.onboarding

import com.rendanix.ai.byok.ProviderCatalog.GOOGLE
import com.rendanix.ai.byok.ProviderCatalog.GROQ
import com.rendanix.ai.byok.ProviderCatalog.OPENROUTER
import com.rendanix.ai.ui.onboarding.OnboardingStep.CHOOSE
import com.rendanix.ai.ui.onboarding.OnboardingStep.CONNECT
import com.rendanix.ai.ui.onboarding.OnboardingStep.FINISH
import com.rendanix.ai.ui.onboarding.OnboardingStep.TEST
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** OnboardingFlow's step rules: the ends, the connect walk, unknown ids and the saved form. */
class OnboardingFlowTest {
    @Test
    fun nextAndBackStopAtTheEndsAndWalkTheChosenProviders() {
        // The default flow starts at the first step, so there is nothing before it.
        assertNull(OnboardingFlow().back())
        val finish = OnboardingFlow(step = FINISH)
        // next at FINISH returns the very same instance.
        assertSame(finish, finish.next())
        // Nothing chosen: CONNECT is skipped both ways.
        val skipped = OnboardingFlow(step = CHOOSE).next()
        assertEquals(TEST, skipped.step)
        assertEquals(CHOOSE, skipped.back()!!.step)
        // Each selected provider gets its own CONNECT step, in selection order.
        var f = OnboardingFlow(step = CHOOSE, selected = listOf(GROQ, OPENROUTER)).next()
        assertEquals(CONNECT to GROQ, f.step to f.current)
        f = f.next()
        assertEquals(CONNECT to OPENROUTER, f.step to f.current)
        f = f.next()
        assertEquals(TEST, f.step)
        f = f.back()!!
        assertEquals(CONNECT to OPENROUTER, f.step to f.current)
        // Back from the second provider passes through the first before reaching CHOOSE.
        assertEquals(CHOOSE, f.back()!!.back()!!.step)
    }

    @Test
    fun unknownIdsChangeNothingAndTheSelectionKeepsCatalogOrder() {
        val f = OnboardingFlow(step = CHOOSE)
        // An id not in the catalog returns the same instance from both methods.
        assertSame(f, f.toggle("nope"))
        assertSame(f, f.connect("nope"))
        // Toggled in reverse, yet the selection lists GROQ before OPENROUTER.
        val both = f.toggle(OPENROUTER).toggle(GROQ)
        assertEquals(listOf(GROQ, OPENROUTER), both.selected)
        assertEquals(listOf(OPENROUTER), both.toggle(GROQ).selected)
        // connect adds an unselected provider in catalog order and makes it the current CONNECT
        // step.
        assertEquals(
            OnboardingFlow(CONNECT, listOf(GOOGLE, OPENROUTER), GOOGLE),
            f.toggle(OPENROUTER).connect(GOOGLE))
    }

    @Test
    fun decodeStartsAfreshOnBadInputAndDropsUnknownIds() {
        val f = OnboardingFlow(CONNECT, listOf(GROQ, OPENROUTER), OPENROUTER)
        assertEquals(f, OnboardingFlow.decode(f.encode()))
        // Missing fields, an unknown step name or an extra empty field all give the default flow.
        listOf(null, "", "CONNECT|groq", "LATER|groq|groq", "TEST|groq||").forEach {
            assertEquals(OnboardingFlow(), OnboardingFlow.decode(it))
        }
        // Unknown ids are dropped from the selection, and at TEST an unknown current is ignored.
        assertEquals(OnboardingFlow(TEST, listOf(GROQ)), OnboardingFlow.decode("TEST|groq,gone|gone"))
        // A CONNECT whose current provider is unknown cannot stand, so the flow falls back to
        // CHOOSE.
        assertEquals(OnboardingFlow(CHOOSE, listOf(GROQ)), OnboardingFlow.decode("CONNECT|groq|gone"))
    }
}
