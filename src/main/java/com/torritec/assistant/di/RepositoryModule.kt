/*
 * Binds each domain repository interface to its implementation as a singleton, wiring in DAOs and
 * data stores from DatabaseModule and API services from NetworkModule. The providers only pass
 * arguments through, in the order each Impl constructor expects, so callers of an interface reach
 * local and remote sources only through these Impl classes. UserRepository and AiRepository share
 * the singleton UserDataStore, while the QuestionDao binding feeds both PaperRepository and
 * QuestionRepository.
 */
package com.torritec.assistant.di

import com.torritec.assistant.data.local.dao.LocationAlarmDao
import com.torritec.assistant.data.local.dao.PaperDao
import com.torritec.assistant.data.local.dao.PaperHistoryDao
import com.torritec.assistant.data.local.dao.QuestionDao
import com.torritec.assistant.data.local.dao.UserDao
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.remote.api.DoubaoApiService
import com.torritec.assistant.data.remote.api.PaperApiService
import com.torritec.assistant.data.remote.api.UserApiService
import com.torritec.assistant.data.repository.AiRepositoryImpl
import com.torritec.assistant.data.repository.LocationAlarmRepositoryImpl
import com.torritec.assistant.data.repository.PaperRepositoryImpl
import com.torritec.assistant.data.repository.QuestionRepositoryImpl
import com.torritec.assistant.data.repository.UserRepositoryImpl
import com.torritec.assistant.domain.repository.AiRepository
import com.torritec.assistant.domain.repository.LocationAlarmRepository
import com.torritec.assistant.domain.repository.PaperRepository
import com.torritec.assistant.domain.repository.QuestionRepository
import com.torritec.assistant.domain.repository.UserRepository
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Repository依赖注入模块
 * 提供Repository实现的实例
 * 
 * 所有Repository都是Singleton，确保全局唯一
 */
@Module
object RepositoryModule {
    
    /**
     * 提供UserRepository实例
     * 
     * @param userDao UserDao用于访问本地数据库
     * @param userDataStore UserDataStore用于访问DataStore
     * @return UserRepository实例
     */
    @Provides
    @Singleton
    fun provideUserRepository(
        userDao: UserDao,
        userDataStore: UserDataStore,
        userApiService: UserApiService
    ): UserRepository {
        // The UserApiService passed here is the one built on the "user" client, so this
        // repository's network calls use its 10-second timeouts and no interceptors.
        return UserRepositoryImpl(userDao, userDataStore, userApiService)
    }
    
    /**
     * 提供AiRepository实例
     * 
     * @param doubaoApiService DoubaoApiService用于访问网络
     * @param moshi Moshi用于JSON转换
     * @param userDataStore UserDataStore用于读取用户配置
     * @return AiRepository实例
     */
    @Provides
    @Singleton
    fun provideAiRepository(
        doubaoApiService: DoubaoApiService,
        moshi: Moshi,
        userDataStore: UserDataStore
    ): AiRepository {
        // Receives the Doubao service on the long-timeout client, plus the same Moshi singleton
        // that the Retrofit converters use.
        return AiRepositoryImpl(doubaoApiService, moshi, userDataStore)
    }

    /**
     * Combines three local DAOs with the network PaperApiService, which runs on the "default"
     * client and its interceptors.
     */
    @Provides
    @Singleton
    fun providePaperRepository(
        paperDao: PaperDao,
        questionDao: QuestionDao,
        paperHistoryDao: PaperHistoryDao,
        paperApiService: PaperApiService
    ): PaperRepository {
        return PaperRepositoryImpl(paperDao, questionDao, paperHistoryDao, paperApiService)
    }

    /**
     * Local only: it receives just QuestionDao, the same DAO binding that PaperRepository uses.
     */
    @Provides
    @Singleton
    fun provideQuestionRepository(questionDao: QuestionDao): QuestionRepository {
        return QuestionRepositoryImpl(questionDao)
    }
    
    /**
     * Also local only, backed solely by LocationAlarmDao; no API service is involved.
     */
    @Provides
    @Singleton
    fun provideLocationAlarmRepository(
        locationAlarmDao: LocationAlarmDao
    ): LocationAlarmRepository {
        // The DAO provider is unscoped and runs on each injection, but this singleton repository
        // is built once and keeps the single DAO it is given.
        return LocationAlarmRepositoryImpl(locationAlarmDao)
    }
}
