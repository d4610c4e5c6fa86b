/*
 * Supplies AgentsViewModel instances backed by a SwarmRepository. get() fetches the repository
 * from its provider on each call, and newInstance wraps it in a new view model.
 */
package com.rendanix.ai.ui.screens;

import com.rendanix.ai.data.repository.SwarmRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentsViewModel_Factory implements Factory<AgentsViewModel> {
  private final Provider<SwarmRepository> repositoryProvider;

  private AgentsViewModel_Factory(Provider<SwarmRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AgentsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static AgentsViewModel_Factory create(Provider<SwarmRepository> repositoryProvider) {
    return new AgentsViewModel_Factory(repositoryProvider);
  }

  /**
   * Can be called directly, without providers, when a repository is already at hand.
   */
  public static AgentsViewModel newInstance(SwarmRepository repository) {
    return new AgentsViewModel(repository);
  }
}
