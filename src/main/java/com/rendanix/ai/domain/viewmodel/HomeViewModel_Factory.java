/*
 * Builds HomeViewModel instances for Dagger. Each get call asks the stored provider for a
 * ModelRepository and passes it to newInstance. As a result, every call constructs a new view
 * model and none is cached here.
 */
package com.rendanix.ai.domain.viewmodel;

import com.rendanix.ai.data.repository.ModelRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ModelRepository> modelRepositoryProvider;

  private HomeViewModel_Factory(Provider<ModelRepository> modelRepositoryProvider) {
    this.modelRepositoryProvider = modelRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(modelRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<ModelRepository> modelRepositoryProvider) {
    return new HomeViewModel_Factory(modelRepositoryProvider);
  }

  /**
   * The method is static, so a repository already in hand can build the view model without going
   * through a provider.
   */
  public static HomeViewModel newInstance(ModelRepository modelRepository) {
    return new HomeViewModel(modelRepository);
  }
}
