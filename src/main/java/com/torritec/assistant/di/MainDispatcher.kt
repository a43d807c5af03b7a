package com.torritec.assistant.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Main调度器注解
 * 用于标识Dispatchers.Main
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class MainDispatcher
