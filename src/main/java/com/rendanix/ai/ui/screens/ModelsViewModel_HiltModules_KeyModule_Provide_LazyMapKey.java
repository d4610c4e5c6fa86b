/*
 * String form of KeyModule's ModelsViewModel class key, plus a typed field.
 */
package com.rendanix.ai.ui.screens;

public final class ModelsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rendanix.ai.ui.screens.ModelsViewModel";

  static ModelsViewModel keepFieldType;
}
