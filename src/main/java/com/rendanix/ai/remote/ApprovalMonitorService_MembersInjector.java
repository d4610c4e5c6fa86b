/*
 * Fills ApprovalMonitorService's client field. injectMembers fetches a RemoteClient from the
 * provider on every call and hands it to injectClient, which assigns the field on the given
 * instance.
 */
package com.rendanix.ai.remote;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ApprovalMonitorService_MembersInjector implements MembersInjector<ApprovalMonitorService> {
  private final Provider<RemoteClient> clientProvider;

  private ApprovalMonitorService_MembersInjector(Provider<RemoteClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public void injectMembers(ApprovalMonitorService instance) {
    injectClient(instance, clientProvider.get());
  }

  public static MembersInjector<ApprovalMonitorService> create(
      Provider<RemoteClient> clientProvider) {
    return new ApprovalMonitorService_MembersInjector(clientProvider);
  }

  public static void injectClient(ApprovalMonitorService instance, RemoteClient client) {
    // Assigning the field directly requires it to be non-private and reachable from this package.
    instance.client = client;
  }
}
