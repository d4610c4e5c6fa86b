/*
 * Registers CompanionViewModel with Hilt's view-model lookup through two Dagger modules that share
 * one class key. BindsModule maps the key to the injected view model, and KeyModule maps it to a
 * flag in the key-set map.
 */
package com.rendanix.ai.ui.companion;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CompanionViewModel_HiltModules {
  private CompanionViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CompanionViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CompanionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CompanionViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value only marks presence; the key carries the meaning.
      return true;
    }
  }
}
