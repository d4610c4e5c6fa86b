/*
 * Class-name string for BindsModule's AgentsViewModel key, with a typed reference field.
 */
package com.rendanix.ai.ui.screens;

public final class AgentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rendanix.ai.ui.screens.AgentsViewModel";

  static AgentsViewModel keepFieldType;
}
