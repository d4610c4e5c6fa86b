/*
 * Keeps BindsModule's map key as a class-name string, with a field typed to DiagnosticsViewModel.
 */
package com.rendanix.ai.ui.companion;

public final class DiagnosticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rendanix.ai.ui.companion.DiagnosticsViewModel";

  static DiagnosticsViewModel keepFieldType;
}
