/*
 * Assembles CompanionViewModel instances. get() resolves the three stored providers and passes
 * their values to newInstance, which calls the constructor directly. Nothing is cached, so each
 * get() produces a new view model.
 */
package com.rendanix.ai.ui.companion;

import android.content.Context;

import com.rendanix.ai.remote.RemoteClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CompanionViewModel_Factory implements Factory<CompanionViewModel> {
  private final Provider<CompanionApi> apiProvider;

  private final Provider<RemoteClient> connectionProvider;

  private final Provider<Context> contextProvider;

  private CompanionViewModel_Factory(Provider<CompanionApi> apiProvider,
      Provider<RemoteClient> connectionProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.connectionProvider = connectionProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CompanionViewModel get() {
    // Providers are resolved left to right, in the constructor's parameter order. Whether this
    // RemoteClient is the same object the CompanionApi was built with depends on how those
    // providers scope their results.
    return newInstance(apiProvider.get(), connectionProvider.get(), contextProvider.get());
  }

  public static CompanionViewModel_Factory create(Provider<CompanionApi> apiProvider,
      Provider<RemoteClient> connectionProvider, Provider<Context> contextProvider) {
    return new CompanionViewModel_Factory(apiProvider, connectionProvider, contextProvider);
  }

  public static CompanionViewModel newInstance(CompanionApi api, RemoteClient connection,
      Context context) {
    return new CompanionViewModel(api, connection, context);
  }
}
