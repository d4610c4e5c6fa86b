/*
 * Builds RemoteViewModel instances from two providers. Each get call resolves a RemoteClient, then
 * a Context, and passes both to newInstance, which constructs a new view model. Neither provider
 * is touched until get runs.
 */
package com.rendanix.ai.remote.ui;

import android.content.Context;

import com.rendanix.ai.remote.RemoteClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RemoteViewModel_Factory implements Factory<RemoteViewModel> {
  private final Provider<RemoteClient> clientProvider;

  private final Provider<Context> contextProvider;

  private RemoteViewModel_Factory(Provider<RemoteClient> clientProvider,
      Provider<Context> contextProvider) {
    this.clientProvider = clientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteViewModel get() {
    // Arguments are evaluated left to right and must match the constructor's order: client first,
    // then context.
    return newInstance(clientProvider.get(), contextProvider.get());
  }

  public static RemoteViewModel_Factory create(Provider<RemoteClient> clientProvider,
      Provider<Context> contextProvider) {
    return new RemoteViewModel_Factory(clientProvider, contextProvider);
  }

  public static RemoteViewModel newInstance(RemoteClient client, Context context) {
    return new RemoteViewModel(client, context);
  }
}
