/*
 * Builds ProvidersViewModel instances. Each get call asks the stored provider for a ByokRepository
 * and passes it to newInstance. As a result, every call constructs a separate view model.
 */
package com.rendanix.ai.ui.byok;

import com.rendanix.ai.byok.ByokRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProvidersViewModel_Factory implements Factory<ProvidersViewModel> {
  private final Provider<ByokRepository> repoProvider;

  private ProvidersViewModel_Factory(Provider<ByokRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ProvidersViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Wraps the provider without resolving it; the repository is fetched only when get runs.
   */
  public static ProvidersViewModel_Factory create(Provider<ByokRepository> repoProvider) {
    return new ProvidersViewModel_Factory(repoProvider);
  }

  public static ProvidersViewModel newInstance(ByokRepository repo) {
    return new ProvidersViewModel(repo);
  }
}
