/*
 * Holds ProvidersViewModel's fully qualified name as the lazy class key for KeyModule's marker
 * entry.
 */
package com.rendanix.ai.ui.byok;

public final class ProvidersViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProvidersViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rendanix.ai.ui.byok.ProvidersViewModel";
}
