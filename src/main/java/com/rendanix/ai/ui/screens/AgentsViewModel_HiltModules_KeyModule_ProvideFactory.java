/*
 * Wraps KeyModule.provide() as a Dagger Factory of Boolean; create() returns one shared instance.
 */
package com.rendanix.ai.ui.screens;

import dagger.internal.Factory;

public final class AgentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AgentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: INSTANCE is created when create() first loads this class, once per class loader.
   */
  private static final class InstanceHolder {
    static final AgentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
