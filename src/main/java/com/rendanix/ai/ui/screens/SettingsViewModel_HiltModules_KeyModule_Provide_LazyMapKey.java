/*
 * Holds SettingsViewModel's qualified name as the string that matches KeyModule's lazy class key.
 */
package com.rendanix.ai.ui.screens;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.rendanix.ai.ui.screens.SettingsViewModel";
}
