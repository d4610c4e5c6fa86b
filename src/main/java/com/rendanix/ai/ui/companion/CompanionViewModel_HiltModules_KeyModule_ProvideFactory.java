/*
 * Exposes KeyModule's flag as a Dagger Factory. get() and provide() both forward to
 * KeyModule.provide().
 */
package com.rendanix.ai.ui.companion;

import dagger.internal.Factory;

public final class CompanionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CompanionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CompanionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: the JVM builds INSTANCE once, on first use by create(), so every caller shares
   * it.
   */
  private static final class InstanceHolder {
    static final CompanionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CompanionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
