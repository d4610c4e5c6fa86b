/*
 * Hilt module that provides a single scoped SwarmRepository, wrapping whichever SwarmDao the graph
 * supplies.
 */
package com.rendanix.ai.di

import com.rendanix.ai.data.local.SwarmDao
import com.rendanix.ai.data.repository.SwarmRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AppModule {

    @Provides
    @Singleton
    fun provideSwarmRepository(dao: SwarmDao): SwarmRepository = SwarmRepository(dao)
}
