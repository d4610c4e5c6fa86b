/*
 * Exposes KeyModule's constant true marker as a Factory. get boxes the result of provide. create
 * returns one shared instance, held by a holder class that the JVM initializes only on its first
 * access.
 */
package com.rendanix.ai.ui.byok;

import dagger.internal.Factory;

public final class ProvidersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProvidersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProvidersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ProvidersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProvidersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
