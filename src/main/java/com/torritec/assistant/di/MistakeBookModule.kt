/*
 * Supplies the mistake book's own database, kept apart from AppDatabase, and its DAO; the DAO
 * provider takes the singleton MistakeDatabase, so the database and the DAO it hands out exist
 * once per component.
 */
package com.torritec.assistant.di

import android.content.Context
import com.torritec.assistant.feature.mistakebook.data.local.dao.MistakeDao
import com.torritec.assistant.feature.mistakebook.data.local.database.MistakeDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * Mistake Book 模块的依赖注入配置
 */
@Module
object MistakeBookModule {
    /**
     * 提供 MistakeDatabase 单例
     */
    @Provides
    @Singleton
    fun provideMistakeDatabase(
        @ApplicationContext context: Context
    ): MistakeDatabase {
        // Construction is left entirely to MistakeDatabase.build; this provider only scopes the
        // result as a singleton.
        return MistakeDatabase.build(context)
    }

    /**
     * 提供 MistakeDao
     */
    @Provides
    @Singleton
    fun provideMistakeDao(database: MistakeDatabase): MistakeDao = database.mistakeDao()
}
