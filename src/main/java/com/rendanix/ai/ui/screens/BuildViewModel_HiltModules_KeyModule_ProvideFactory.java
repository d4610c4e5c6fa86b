/*
 * Dagger Factory that returns KeyModule's true flag for BuildViewModel; get() boxes the result of
 * provide().
 */
package com.rendanix.ai.ui.screens;

import dagger.internal.Factory;

public final class BuildViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BuildViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BuildViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialization-on-demand holder: there is one INSTANCE, built thread-safely on the first
   * create() call.
   */
  private static final class InstanceHolder {
    static final BuildViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BuildViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
