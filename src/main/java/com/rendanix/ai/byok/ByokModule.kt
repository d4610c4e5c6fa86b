/*
 * Supplies Hilt singletons for this package. The OkHttp transport feeds ProviderClient, and the
 * repository combines the vault, the state store and that client. The provider state and the chat
 * conversations each get their own JSON file store under the app's private files directory.
 */
package com.rendanix.ai.byok

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Singleton

@Module
object ByokModule {

    @Provides
    @Singleton
    fun provideTransport(): HttpTransport = OkHttpTransport()

    @Provides
    @Singleton
    fun provideClient(transport: HttpTransport): ProviderClient = ProviderClient(transport)

    @Provides
    @Singleton
    fun provideVault(store: ProviderKeyStore): KeyVault = store

    @Provides
    @Singleton
    fun provideStateStore(@ApplicationContext context: Context): ProviderStateStore =
        FileProviderStateStore(JsonFileStore(File(context.filesDir, "byok")))

    /**
     * The chats directory sits inside the "byok" directory that the provider state store also
     * uses.
     */
    @Provides
    @Singleton
    fun provideConversations(@ApplicationContext context: Context): ConversationStore =
        ConversationStore(JsonFileStore(File(context.filesDir, "byok/chats")))

    @Provides
    @Singleton
    fun provideRepository(
        vault: KeyVault,
        state: ProviderStateStore,
        client: ProviderClient,
    ): ByokRepository = ByokRepository(vault, state, client)

    @Provides
    @Singleton
    fun provideRouter(): ModelRouter = ModelRouter()
}
