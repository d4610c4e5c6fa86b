/*
 * Holds KeyModule's OnboardingViewModel map key as a class-name string, with a typed field.
 */
package com.rendanix.ai.ui.onboarding;

public final class OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rendanix.ai.ui.onboarding.OnboardingViewModel";

  static OnboardingViewModel keepFieldType;
}
