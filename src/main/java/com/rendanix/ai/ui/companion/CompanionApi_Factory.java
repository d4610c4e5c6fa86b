/*
 * Creates CompanionApi objects for Dagger. get() asks the stored RemoteClient provider for a
 * client and passes it to newInstance, which builds a new CompanionApi on every call.
 */
package com.rendanix.ai.ui.companion;

import com.rendanix.ai.remote.RemoteClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CompanionApi_Factory implements Factory<CompanionApi> {
  private final Provider<RemoteClient> connectionProvider;

  /**
   * The constructor is private so callers go through create(). The provider is held here and is
   * not resolved until get() runs.
   */
  private CompanionApi_Factory(Provider<RemoteClient> connectionProvider) {
    this.connectionProvider = connectionProvider;
  }

  @Override
  public CompanionApi get() {
    return newInstance(connectionProvider.get());
  }

  public static CompanionApi_Factory create(Provider<RemoteClient> connectionProvider) {
    return new CompanionApi_Factory(connectionProvider);
  }

  public static CompanionApi newInstance(RemoteClient connection) {
    return new CompanionApi(connection);
  }
}
