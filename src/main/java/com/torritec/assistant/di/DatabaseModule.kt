package com.torritec.assistant.di

import android.content.Context
import com.torritec.assistant.data.local.dao.LocationAlarmDao
import com.torritec.assistant.data.local.dao.PaperDao
import com.torritec.assistant.data.local.dao.PaperHistoryDao
import com.torritec.assistant.data.local.dao.QuestionDao
import com.torritec.assistant.data.local.dao.UserDao
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.datastore.UserDataStore
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * 数据库依赖注入模块
 * 提供数据库实例和DAO
 */
@Module
object DatabaseModule {

    /**
     * 提供数据库实例
     * @param context Application Context
     * @return AppDatabase实例
     */
    @Provides
    @Singleton
    fun provideAppDatabase(
        @ApplicationContext context: Context
    ): AppDatabase {
        return AppDatabase.getDatabase(context)
    }

    /**
     * 提供UserDao
     * @param database AppDatabase实例
     * @return UserDao实例
     */
    @Provides
    fun provideUserDao(database: AppDatabase): UserDao {
        return database.userDao()
    }

    /**
     * 提供PaperDao
     * @param database AppDatabase实例
     * @return PaperDao实例
     */
    @Provides
    fun providePaperDao(database: AppDatabase): PaperDao {
        return database.paperDao()
    }

    /**
     * 提供QuestionDao
     * @param database AppDatabase实例
     * @return QuestionDao实例
     */
    @Provides
    fun provideQuestionDao(database: AppDatabase): QuestionDao {
        return database.questionDao()
    }

    /**
     * 提供PaperHistoryDao
     * @param database AppDatabase实例
     * @return PaperHistoryDao实例
     */
    @Provides
    fun providePaperHistoryDao(database: AppDatabase): PaperHistoryDao {
        return database.paperHistoryDao()
    }
    
    /**
     * 提供LocationAlarmDao
     * @param database AppDatabase实例
     * @return LocationAlarmDao实例
     */
    @Provides
    fun provideLocationAlarmDao(database: AppDatabase): LocationAlarmDao {
        return database.locationAlarmDao()
    }
    
    /**
     * 提供UserDataStore
     * @param context Application Context
     * @return UserDataStore实例
     */
    @Provides
    @Singleton
    fun provideUserDataStore(
        @ApplicationContext context: Context
    ): UserDataStore {
        return UserDataStore(context)
    }
    
    /**
     * 提供AppPreferencesDataStore
     * @param context Application Context
     * @return AppPreferencesDataStore实例
     */
    @Provides
    @Singleton
    fun provideAppPreferencesDataStore(
        @ApplicationContext context: Context
    ): AppPreferencesDataStore {
        return AppPreferencesDataStore(context)
    }
}
