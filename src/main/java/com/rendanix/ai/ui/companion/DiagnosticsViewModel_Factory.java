/*
 * Builds DiagnosticsViewModel instances from a RemoteClient provider. get() resolves the provider
 * when it is called rather than at construction, and newInstance builds a new view model on every
 * call.
 */
package com.rendanix.ai.ui.companion;

import com.rendanix.ai.remote.RemoteClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DiagnosticsViewModel_Factory implements Factory<DiagnosticsViewModel> {
  private final Provider<RemoteClient> clientProvider;

  private DiagnosticsViewModel_Factory(Provider<RemoteClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public DiagnosticsViewModel get() {
    return newInstance(clientProvider.get());
  }

  /**
   * This is the only way to obtain the factory, since the constructor is private.
   */
  public static DiagnosticsViewModel_Factory create(Provider<RemoteClient> clientProvider) {
    return new DiagnosticsViewModel_Factory(clientProvider);
  }

  public static DiagnosticsViewModel newInstance(RemoteClient client) {
    return new DiagnosticsViewModel(client);
  }
}
