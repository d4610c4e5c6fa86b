/*
 * Lets ActivityC, which implements it, inject a MainActivity instance.
 */
package com.rendanix.ai;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
