package com.torritec.assistant.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * IO调度器注解
 * 用于标识Dispatchers.IO
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IoDispatcher
