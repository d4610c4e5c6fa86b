/*
 * Hilt module that provides a single scoped RemoteClient, built from the application Context
 * rather than from any screen's Context.
 */
package com.rendanix.ai.remote

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object RemoteModule {

    @Provides
    @Singleton
    fun provideRemoteClient(@ApplicationContext context: Context): RemoteClient = RemoteClient(context)
}
