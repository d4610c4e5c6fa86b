/*
 * Holds ChatViewModel's qualified name, matching KeyModule's lazy class key.
 */
package com.rendanix.ai.ui.shell;

public final class ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChatViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.rendanix.ai.ui.shell.ChatViewModel";
}
