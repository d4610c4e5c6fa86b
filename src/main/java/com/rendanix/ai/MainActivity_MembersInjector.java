/*
 * Sets MainActivity's prefs and client fields. injectMembers takes one value from each provider
 * and assigns them in a fixed order, with prefs fully set before the client provider is asked for
 * a value.
 */
package com.rendanix.ai;

import com.rendanix.ai.byok.AppPrefs;
import com.rendanix.ai.remote.RemoteClient;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppPrefs> prefsProvider;

  private final Provider<RemoteClient> clientProvider;

  private MainActivity_MembersInjector(Provider<AppPrefs> prefsProvider,
      Provider<RemoteClient> clientProvider) {
    this.prefsProvider = prefsProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // This order matters only if obtaining a RemoteClient depends on something that prefs being
    // set already affects.
    injectPrefs(instance, prefsProvider.get());
    injectClient(instance, clientProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<AppPrefs> prefsProvider,
      Provider<RemoteClient> clientProvider) {
    return new MainActivity_MembersInjector(prefsProvider, clientProvider);
  }

  /**
   * Plain field assignments with no checks, so a null argument is stored as is and any earlier
   * value is overwritten.
   */
  public static void injectPrefs(MainActivity instance, AppPrefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectClient(MainActivity instance, RemoteClient client) {
    instance.client = client;
  }
}
