/*
 * Stores the class name that keys KeyModule's map entry; the field's type references
 * CompanionViewModel.
 */
package com.rendanix.ai.ui.companion;

public final class CompanionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rendanix.ai.ui.companion.CompanionViewModel";

  static CompanionViewModel keepFieldType;
}
