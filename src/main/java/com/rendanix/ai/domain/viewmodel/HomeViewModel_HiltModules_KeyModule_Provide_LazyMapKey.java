/*
 * Holds HomeViewModel's fully qualified name as the lazy class key for KeyModule's marker entry.
 */
package com.rendanix.ai.domain.viewmodel;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rendanix.ai.domain.viewmodel.HomeViewModel";
}
