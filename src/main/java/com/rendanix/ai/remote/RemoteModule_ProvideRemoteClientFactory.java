/*
 * Supplies RemoteClient by delegating to the RemoteModule singleton. get resolves a Context from
 * the provider and passes it to provideRemoteClient, which calls the module's method and checks
 * its result.
 */
package com.rendanix.ai.remote;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RemoteModule_ProvideRemoteClientFactory implements Factory<RemoteClient> {
  private final Provider<Context> contextProvider;

  private RemoteModule_ProvideRemoteClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteClient get() {
    return provideRemoteClient(contextProvider.get());
  }

  public static RemoteModule_ProvideRemoteClientFactory create(Provider<Context> contextProvider) {
    return new RemoteModule_ProvideRemoteClientFactory(contextProvider);
  }

  public static RemoteClient provideRemoteClient(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so consumers of this
    // factory never receive a null client.
    return Preconditions.checkNotNullFromProvides(RemoteModule.INSTANCE.provideRemoteClient(context));
  }
}
