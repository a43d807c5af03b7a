/*
 * Room database holding the person, label and mistake tables at schema version 1, reached through
 * a single DAO. build opens the "mistakebook_database" file, creating it if needed, and each call
 * returns a new instance, so callers keep one and share it.
 */
package com.torritec.assistant.feature.mistakebook.data.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torritec.assistant.feature.mistakebook.data.local.dao.MistakeDao
import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeEntity
import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeLabelEntity
import com.torritec.assistant.feature.mistakebook.data.local.entity.PersonEntity

@Database(
    entities = [
        PersonEntity::class,
        MistakeLabelEntity::class,
        MistakeEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class MistakeDatabase : RoomDatabase() {
    abstract fun mistakeDao(): MistakeDao

    companion object {
        fun build(context: Context): MistakeDatabase {
            return Room.databaseBuilder(
                context,
                MistakeDatabase::class.java,
                "mistakebook_database",
            ).build()
        }
    }
}
