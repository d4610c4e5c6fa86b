/*
 * Lets the singleton component, which implements it, inject an App instance.
 */
package com.rendanix.ai;

public interface App_GeneratedInjector {
  void injectApp(App app);
}
