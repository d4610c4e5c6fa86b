/*
 * Declares the Room database over the agent, model, settings and build-history tables. getDatabase
 * builds it once from the application context under a lock and caches it in a volatile field for
 * later callers; DAO access goes through swarmDao.
 */
package com.rendanix.ai.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.rendanix.ai.model.AIModel
import com.rendanix.ai.model.Agent
import com.rendanix.ai.model.AppSettings
import com.rendanix.ai.model.BuildHistory

@Database(
    entities = [Agent::class, AIModel::class, AppSettings::class, BuildHistory::class],
    version = 1,
    exportSchema = false
)
abstract class SwarmDatabase : RoomDatabase() {
    abstract fun swarmDao(): SwarmDao

    companion object {
        /**
         * Volatile lets other threads see the cached instance without taking the lock.
         */
        @Volatile
        private var INSTANCE: SwarmDatabase? = null

        fun getDatabase(context: Context): SwarmDatabase {
            return INSTANCE ?: synchronized(this) {
                // With destructive fallback, a version change with no migration drops and
                // recreates all tables, losing stored rows.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    SwarmDatabase::class.java,
                    "swarm_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
