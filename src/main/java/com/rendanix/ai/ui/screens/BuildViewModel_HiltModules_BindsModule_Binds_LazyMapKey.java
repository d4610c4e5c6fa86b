/*
 * String form of BindsModule's BuildViewModel class key, plus a typed field.
 */
package com.rendanix.ai.ui.screens;

public final class BuildViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rendanix.ai.ui.screens.BuildViewModel";

  static BuildViewModel keepFieldType;
}
