/*
 * Declares the Room database over five entity tables and hands out one shared instance per
 * process. Callers get their DAOs from that instance. getDatabase builds it lazily on the first
 * call and reuses it afterward.
 */
package com.torritec.assistant.data.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torritec.assistant.data.local.dao.LocationAlarmDao
import com.torritec.assistant.data.local.dao.PaperDao
import com.torritec.assistant.data.local.dao.PaperHistoryDao
import com.torritec.assistant.data.local.dao.QuestionDao
import com.torritec.assistant.data.local.dao.UserDao
import com.torritec.assistant.data.local.entity.LocationAlarmEntity
import com.torritec.assistant.data.local.entity.PaperEntity
import com.torritec.assistant.data.local.entity.PaperHistoryEntity
import com.torritec.assistant.data.local.entity.QuestionEntity
import com.torritec.assistant.data.local.entity.UserEntity

@Database(
    entities = [
        UserEntity::class,
        PaperEntity::class,
        QuestionEntity::class,
        PaperHistoryEntity::class,
        LocationAlarmEntity::class
    ],
    version = 1,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun paperDao(): PaperDao
    abstract fun questionDao(): QuestionDao
    abstract fun paperHistoryDao(): PaperHistoryDao
    abstract fun locationAlarmDao(): LocationAlarmDao
    
    companion object {
        /**
         * Volatile so that a thread reading outside the lock sees a fully assigned instance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        
        fun getDatabase(context: Context): AppDatabase {
            // Double-checked: the second null test inside synchronized stops two threads that both
            // saw null from building two databases.
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so the database holds no Activity. On a schema
                // downgrade, Room drops and recreates the tables, and the stored rows are lost.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "torritec_database"
                )
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
                .also { INSTANCE = it }
            }
        }
    }
}
