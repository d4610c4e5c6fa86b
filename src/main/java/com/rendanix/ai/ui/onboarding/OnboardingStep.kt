package com.rendanix.ai.ui.onboarding

/** The six guided steps of the onboarding wizard, in their well‑ordered sequence. */
enum class OnboardingStep(val number: Int, val title: String) {
    WELCOME(1, "Welcome"),
    CHOOSE(2, "Choose providers"),
    CONNECT(3, "Connect provider"),
    TEST(4, "Test all"),
    INTELLIGENCE(5, "Intelligence"),
    FINISH(6, "Finish"),
    ;

    companion object {
        /**
         * This must equal the entry count and the highest step number.
         */
        const val COUNT = 6
    }
}
