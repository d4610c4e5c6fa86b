/*
 * Creates ModelsViewModel instances from a SwarmRepository provider. get() resolves the provider
 * on each call, and newInstance builds a new view model with the result.
 */
package com.rendanix.ai.ui.screens;

import com.rendanix.ai.data.repository.SwarmRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ModelsViewModel_Factory implements Factory<ModelsViewModel> {
  private final Provider<SwarmRepository> repositoryProvider;

  private ModelsViewModel_Factory(Provider<SwarmRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ModelsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * Wraps the given provider without resolving it; resolution waits until get() is called.
   */
  public static ModelsViewModel_Factory create(Provider<SwarmRepository> repositoryProvider) {
    return new ModelsViewModel_Factory(repositoryProvider);
  }

  public static ModelsViewModel newInstance(SwarmRepository repository) {
    return new ModelsViewModel(repository);
  }
}
