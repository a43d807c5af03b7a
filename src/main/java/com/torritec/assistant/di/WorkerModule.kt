package com.torritec.assistant.di

import dagger.Module

/**
 * 后台任务依赖注入模块
 *
 * Workers are built by WorkManager's default factory (TorritecApplication's configuration);
 * GeneratePaperWorker reads its repositories through its WorkerEntryPoint, so nothing is bound here.
 */
@Module
object WorkerModule
