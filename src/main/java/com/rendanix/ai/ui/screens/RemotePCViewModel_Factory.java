/*
 * Builds RemotePCViewModel instances from a RemoteClient provider. It resolves the provider on
 * every get() and hands the client to newInstance, which builds a new view model.
 */
package com.rendanix.ai.ui.screens;

import com.rendanix.ai.remote.RemoteClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RemotePCViewModel_Factory implements Factory<RemotePCViewModel> {
  private final Provider<RemoteClient> clientProvider;

  private RemotePCViewModel_Factory(Provider<RemoteClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public RemotePCViewModel get() {
    return newInstance(clientProvider.get());
  }

  public static RemotePCViewModel_Factory create(Provider<RemoteClient> clientProvider) {
    return new RemotePCViewModel_Factory(clientProvider);
  }

  /**
   * Direct construction path; get() routes through here.
   */
  public static RemotePCViewModel newInstance(RemoteClient client) {
    return new RemotePCViewModel(client);
  }
}
