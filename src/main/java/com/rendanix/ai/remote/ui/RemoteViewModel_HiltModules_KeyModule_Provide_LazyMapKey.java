/*
 * Holds RemoteViewModel's fully qualified name as the lazy class key for KeyModule's marker entry.
 */
package com.rendanix.ai.remote.ui;

public final class RemoteViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RemoteViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rendanix.ai.remote.ui.RemoteViewModel";
}
