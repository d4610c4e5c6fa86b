/*
 * Fills App's swarmRepository field by calling the provider's get on each injectMembers call and
 * assigning the result directly.
 */
package com.rendanix.ai;

import com.rendanix.ai.data.repository.SwarmRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<SwarmRepository> swarmRepositoryProvider;

  private App_MembersInjector(Provider<SwarmRepository> swarmRepositoryProvider) {
    this.swarmRepositoryProvider = swarmRepositoryProvider;
  }

  @Override
  public void injectMembers(App instance) {
    injectSwarmRepository(instance, swarmRepositoryProvider.get());
  }

  public static MembersInjector<App> create(Provider<SwarmRepository> swarmRepositoryProvider) {
    return new App_MembersInjector(swarmRepositoryProvider);
  }

  /**
   * Static so the component can assign the field without building an injector; any value, null
   * included, replaces the current one.
   */
  public static void injectSwarmRepository(App instance, SwarmRepository swarmRepository) {
    instance.swarmRepository = swarmRepository;
  }
}
