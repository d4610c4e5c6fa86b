/*
 * Declares two Dagger modules for ProvidersViewModel under the same lazy class key. KeyModule adds
 * a true marker to Hilt's view-model key set. BindsModule maps that key to ProvidersViewModel
 * exposed as a ViewModel. Hilt's view-model lookup relies on both the marker and the binding being
 * present for the key.
 */
package com.rendanix.ai.ui.byok;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProvidersViewModel_HiltModules {
  /**
   * The private constructor means the outer class only groups the two nested modules and is never
   * instantiated.
   */
  private ProvidersViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    // Registers the view model's class key in the lazy key map.
    @Provides
    @IntoMap
    @LazyClassKey(ProvidersViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProvidersViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProvidersViewModel vm);
  }
}
