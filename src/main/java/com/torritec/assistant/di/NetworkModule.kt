/*
 * Builds the HTTP stack: one shared Moshi instance, three OkHttpClients told apart by @Named
 * qualifiers, and five Retrofit services on top of them. Each client gets its own cache folder and
 * connection pool, but only "default" carries the retry and cache interceptors; "user" uses
 * 10-second timeouts and "doubao" allows calls lasting minutes. Every service takes its base URL
 * from serverUrl and converts bodies with the injected Moshi, so a change to either reaches all
 * five. User and Sms use "user", Paper and Version use "default", and Doubao uses "doubao".
 */
package com.torritec.assistant.di

import android.content.Context
import com.torritec.assistant.data.remote.api.DoubaoApiService
import com.torritec.assistant.data.remote.api.PaperApiService
import com.torritec.assistant.data.remote.api.SmsApiService
import com.torritec.assistant.data.remote.api.UserApiService
import com.torritec.assistant.data.remote.api.VersionApiService
import com.torritec.assistant.data.remote.interceptor.CacheInterceptor
import com.torritec.assistant.data.remote.interceptor.OfflineCacheInterceptor
import com.torritec.assistant.data.remote.interceptor.RetryInterceptor
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * 网络依赖注入模块
 * 提供网络相关的依赖项
 */
@Module
object NetworkModule {
    
    /** BASE_URL，用户相关与通用API */
    private const val BASE_URL = "https://203.0.113.1:12000/"
    /** 实际使用的服务器地址：系统属性 torritec.server.url 指定时用它，否则用 BASE_URL */
    private val serverUrl: String get() = System.getProperty("torritec.server.url") ?: BASE_URL
    /** HTTP 缓存大小，10MB */
    private const val CACHE_SIZE = 10 * 1024 * 1024L
    /** 最大空闲连接数 */
    private const val MAX_IDLE_CONNECTIONS = 8
    /** 连接保持活动时间（分钟） */
    private const val KEEP_ALIVE_DURATION_MINUTES = 5L
    
    /**
     * 提供Moshi JSON解析器
     * 
     * 配置KotlinJsonAdapterFactory以支持Kotlin data class
     * 
     * @return 配置好的Moshi实例
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi {
        // Built once and shared by every MoshiConverterFactory below; KotlinJsonAdapterFactory
        // works by reflection, so Kotlin data classes need no generated adapters.
        return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }
    
    /**
     * 提供OkHttpClient实例
     * 
     * 配置了超时时间和拦截器：
     * - 连接超时：15秒
     * - 读取超时：15秒
     * - 写入超时：15秒
     * - 缓存：10MB
     * - 连接池：最多8个空闲连接，保活5分钟
     * - RetryInterceptor：最多重试3次，初始延迟1秒
     * - CacheInterceptor：在线缓存30分钟
     * - OfflineCacheInterceptor：离线缓存7天
     * 
     * @param context Application Context
     * @return 配置好的OkHttpClient实例
     */
    @Provides
    @Named("default")
    @Singleton
    fun provideOkHttpClient(
        @ApplicationContext context: Context
    ): OkHttpClient {
        // Each client starts from a fresh Builder, so the interceptors added here never reach the
        // "user" or "doubao" clients.
        val builder = OkHttpClient.Builder()
        
        // 设置缓存
        val cacheDirectory = File(context.cacheDir, "http_cache")
        // CACHE_SIZE is 10 * 1024 * 1024 = 10,485,760 bytes. Two OkHttp Cache instances must not
        // share a directory, which is why each client below uses its own subfolder of cacheDir.
        val cache = Cache(cacheDirectory, CACHE_SIZE)
        
        // 设置连接池
        val connectionPool = ConnectionPool(
            MAX_IDLE_CONNECTIONS,
            KEEP_ALIVE_DURATION_MINUTES,
            TimeUnit.MINUTES
        )
        
        // Application interceptors run in the order added, so RetryInterceptor wraps
        // OfflineCacheInterceptor. CacheInterceptor is a network interceptor, so it runs only when
        // a request actually goes to the network and not when the cache answers it.
        return builder
            .cache(cache)
            .connectionPool(connectionPool)
            .addInterceptor(RetryInterceptor(maxRetryCount = 3, retryDelayMs = 1000))
            .addNetworkInterceptor(CacheInterceptor(maxAgeMinutes = 30))
            .addInterceptor(OfflineCacheInterceptor(maxStaleDays = 7))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Client for account and SMS calls: same cache size and pool settings as "default", but with
     * no interceptors and with 10-second connect, read and write timeouts.
     */
    @Provides
    @Named("user")
    @Singleton
    fun provideUserOkHttpClient(
        @ApplicationContext context: Context
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Separate folder, so this Cache never contends with the "default" client's http_cache
        // directory.
        val cacheDirectory = File(context.cacheDir, "http_cache_user")
        val cache = Cache(cacheDirectory, CACHE_SIZE)
        // Each client owns its pool, so idle connections (up to 8, kept for 5 minutes) are never
        // reused across clients.
        val connectionPool = ConnectionPool(
            MAX_IDLE_CONNECTIONS,
            KEEP_ALIVE_DURATION_MINUTES,
            TimeUnit.MINUTES
        )
        return builder
            .cache(cache)
            .connectionPool(connectionPool)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Resolved through the "user" client, so user calls run without the retry and cache
     * interceptors and are bounded by its 10-second timeouts.
     */
    @Provides
    @Singleton
    fun provideUserApiService(
        @Named("user") okHttpClient: OkHttpClient,
        moshi: Moshi
    ): UserApiService {
        // serverUrl is read when this provider runs. Retrofit rejects a base URL whose path does
        // not end in "/", so an override set through torritec.server.url must keep the trailing
        // slash.
        return Retrofit.Builder()
            .baseUrl(serverUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(UserApiService::class.java)
    }

    /**
     * Paper calls go through the "default" client, so they pass through the retry, online cache
     * and offline cache interceptors.
     */
    @Provides
    @Singleton
    fun providePaperApiService(
        @Named("default") okHttpClient: OkHttpClient,
        moshi: Moshi
    ): PaperApiService {
        return Retrofit.Builder()
            .baseUrl(serverUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(PaperApiService::class.java)
    }

    /**
     * Client for the Doubao service with long limits: 300 seconds to connect or write and 600
     * seconds (10 minutes) to read. It has no interceptors.
     */
    @Provides
    @Named("doubao")
    @Singleton
    fun provideDoubaoOkHttpClient(
        @ApplicationContext context: Context
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Gets its own folder, following the same one-directory-per-Cache rule as http_cache.
        val cacheDirectory = File(context.cacheDir, "http_cache_doubao")
        val cache = Cache(cacheDirectory, CACHE_SIZE)
        val connectionPool = ConnectionPool(
            MAX_IDLE_CONNECTIONS,
            KEEP_ALIVE_DURATION_MINUTES,
            TimeUnit.MINUTES
        )
        return builder
            .cache(cache)
            .connectionPool(connectionPool)
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(600, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Uses the same serverUrl as the other services; only the client and its long timeouts differ.
     */
    @Provides
    @Singleton
    fun provideDoubaoApiService(
        @Named("doubao") doubaoOkHttpClient: OkHttpClient,
        moshi: Moshi
    ): DoubaoApiService {
        return Retrofit.Builder()
            .baseUrl(serverUrl)
            .client(doubaoOkHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(DoubaoApiService::class.java)
    }

    /**
     * Shares the "default" client, and with it the cache and pool, with PaperApiService.
     */
    @Provides
    @Singleton
    fun provideVersionApiService(
        @Named("default") okHttpClient: OkHttpClient,
        moshi: Moshi
    ): VersionApiService {
        return Retrofit.Builder()
            .baseUrl(serverUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(VersionApiService::class.java)
    }

    /**
     * Uses the "user" client like UserApiService, so SMS requests share its 10-second timeouts and
     * its connection pool.
     */
    @Provides
    @Singleton
    fun provideSmsApiService(
        @Named("user") okHttpClient: OkHttpClient,
        moshi: Moshi
    ): SmsApiService {
        return Retrofit.Builder()
            .baseUrl(serverUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(SmsApiService::class.java)
    }
}
