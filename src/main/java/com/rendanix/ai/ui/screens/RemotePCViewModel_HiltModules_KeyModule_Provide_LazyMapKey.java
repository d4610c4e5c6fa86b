/*
 * Gives RemotePCViewModel's fully qualified name as a lazy class key string, with a field of that
 * type.
 */
package com.rendanix.ai.ui.screens;

public final class RemotePCViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RemotePCViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.rendanix.ai.ui.screens.RemotePCViewModel";
}
