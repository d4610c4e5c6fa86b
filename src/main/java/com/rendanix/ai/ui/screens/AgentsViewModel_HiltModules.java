/*
 * Enters AgentsViewModel into Hilt's view-model map and its key set, both keyed lazily by the
 * AgentsViewModel class. It does this through a binding module and a key module.
 */
package com.rendanix.ai.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AgentsViewModel_HiltModules {
  private AgentsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AgentsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AgentsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AgentsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // This value is constant; only the map key it is stored under changes from one view model to
      // another.
      return true;
    }
  }
}
