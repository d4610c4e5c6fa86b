/*
 * Hilt module that supplies the Room database as one scoped instance from the application Context,
 * and hands out its SwarmDao on request.
 */
package com.rendanix.ai.di

import android.content.Context
import com.rendanix.ai.data.local.SwarmDao
import com.rendanix.ai.data.local.SwarmDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): SwarmDatabase =
        SwarmDatabase.getDatabase(context)

    /**
     * Not scoped: each injection asks the shared database for its DAO again.
     */
    @Provides
    fun provideSwarmDao(database: SwarmDatabase): SwarmDao = database.swarmDao()
}
