/*
 * Holds fixed user-facing text as compile-time constants: a headline, a description of where keys
 * are kept, and a note on the cost of testing.
 */
package com.rendanix.ai.ui.onboarding

object OnboardingCopy {
    const val HEADLINE = "Meet Your New AI Development Partner."
    const val DESCRIPTION =
        "Swarm plans, edits, runs and verifies real software projects using the AI " +
            "providers you choose. Your keys stay on this device (or in your encrypted " +
            "account vault on the web)."
    const val TEST_NOTE =
        "Testing sends one tiny request (about 10 tokens). It may count toward your provider quota."
}
