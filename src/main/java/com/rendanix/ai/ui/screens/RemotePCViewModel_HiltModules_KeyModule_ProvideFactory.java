/*
 * Serves KeyModule's true flag for RemotePCViewModel as a Dagger Factory, with create() returning
 * a single shared instance.
 */
package com.rendanix.ai.ui.screens;

import dagger.internal.Factory;

public final class RemotePCViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RemotePCViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RemotePCViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers building INSTANCE until create() first runs, and JVM class
   * initialization makes sure this happens only once.
   */
  private static final class InstanceHolder {
    static final RemotePCViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RemotePCViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
