package com.torritec.assistant.di

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 协程依赖注入模块
 * 提供各种协程调度器和作用域
 */
@Module
object CoroutineModule {

    /**
     * 提供默认调度器
     * 用于CPU密集型任务
     */
    @Provides
    @Singleton
    @DefaultDispatcher
    fun provideDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    /**
     * 提供IO调度器
     * 用于网络请求、文件读写、数据库操作等IO密集型任务
     */
    @Provides
    @Singleton
    @IoDispatcher
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

    /**
     * 提供主线程调度器
     * 用于UI更新
     */
    @Provides
    @Singleton
    @MainDispatcher
    fun provideMainDispatcher(): CoroutineDispatcher = Dispatchers.Main

    /**
     * 提供主线程不等待调度器
     * 用于立即执行UI更新
     */
    @Provides
    @Singleton
    @MainImmediateDispatcher
    fun provideMainImmediateDispatcher(): CoroutineDispatcher = Dispatchers.Main.immediate

    /**
     * 提供应用级协程作用域
     * 使用SupervisorJob，确保子协程失败不会影响其他协程
     * 使用Default调度器作为默认调度器
     */
    @Provides
    @Singleton
    @ApplicationScope
    fun provideApplicationScope(
        @DefaultDispatcher defaultDispatcher: CoroutineDispatcher
    ): CoroutineScope = CoroutineScope(SupervisorJob() + defaultDispatcher)
}
