/*
 * Produces OnboardingViewModel instances. It resolves a SavedStateHandle provider and an AppPrefs
 * provider and passes both values to the constructor through newInstance.
 */
package com.rendanix.ai.ui.onboarding;

import androidx.lifecycle.SavedStateHandle;

import com.rendanix.ai.byok.AppPrefs;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<SavedStateHandle> savedProvider;

  private final Provider<AppPrefs> prefsProvider;

  private OnboardingViewModel_Factory(Provider<SavedStateHandle> savedProvider,
      Provider<AppPrefs> prefsProvider) {
    this.savedProvider = savedProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // A new OnboardingViewModel is built on every call. The saved-state handle comes first and the
    // preferences second, matching the constructor signature.
    return newInstance(savedProvider.get(), prefsProvider.get());
  }

  public static OnboardingViewModel_Factory create(Provider<SavedStateHandle> savedProvider,
      Provider<AppPrefs> prefsProvider) {
    return new OnboardingViewModel_Factory(savedProvider, prefsProvider);
  }

  public static OnboardingViewModel newInstance(SavedStateHandle saved, AppPrefs prefs) {
    return new OnboardingViewModel(saved, prefs);
  }
}
