/*
 * Builds ChatViewModel from four Dagger providers: a saved-state handle, a repository, a
 * conversation store and a model router. The create method stores the providers, and get resolves
 * them in a fixed order and hands the values to newInstance, which calls the constructor.
 */
package com.rendanix.ai.ui.shell;

import androidx.lifecycle.SavedStateHandle;

import com.rendanix.ai.byok.ByokRepository;
import com.rendanix.ai.byok.ConversationStore;
import com.rendanix.ai.byok.ModelRouter;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<SavedStateHandle> savedProvider;

  private final Provider<ByokRepository> repoProvider;

  private final Provider<ConversationStore> storeProvider;

  private final Provider<ModelRouter> routerProvider;

  /**
   * Private, so instances come only through create.
   */
  private ChatViewModel_Factory(Provider<SavedStateHandle> savedProvider,
      Provider<ByokRepository> repoProvider, Provider<ConversationStore> storeProvider,
      Provider<ModelRouter> routerProvider) {
    this.savedProvider = savedProvider;
    this.repoProvider = repoProvider;
    this.storeProvider = storeProvider;
    this.routerProvider = routerProvider;
  }

  @Override
  public ChatViewModel get() {
    // Each call asks all four providers and builds a new ChatViewModel; whether the dependencies
    // are shared depends on how the providers are scoped.
    return newInstance(savedProvider.get(), repoProvider.get(), storeProvider.get(), routerProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<SavedStateHandle> savedProvider,
      Provider<ByokRepository> repoProvider, Provider<ConversationStore> storeProvider,
      Provider<ModelRouter> routerProvider) {
    return new ChatViewModel_Factory(savedProvider, repoProvider, storeProvider, routerProvider);
  }

  /**
   * Builds the ViewModel straight from ready instances, with no providers involved.
   */
  public static ChatViewModel newInstance(SavedStateHandle saved, ByokRepository repo,
      ConversationStore store, ModelRouter router) {
    return new ChatViewModel(saved, repo, store, router);
  }
}
