/*
 * Builds BuildViewModel instances around a SwarmRepository. It resolves the repository provider
 * only when get() is called, then builds a new view model through newInstance.
 */
package com.rendanix.ai.ui.screens;

import com.rendanix.ai.data.repository.SwarmRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BuildViewModel_Factory implements Factory<BuildViewModel> {
  /**
   * Kept unresolved so each get() asks for the repository again. The provider decides whether that
   * is one shared object.
   */
  private final Provider<SwarmRepository> repositoryProvider;

  private BuildViewModel_Factory(Provider<SwarmRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BuildViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static BuildViewModel_Factory create(Provider<SwarmRepository> repositoryProvider) {
    return new BuildViewModel_Factory(repositoryProvider);
  }

  public static BuildViewModel newInstance(SwarmRepository repository) {
    return new BuildViewModel(repository);
  }
}
