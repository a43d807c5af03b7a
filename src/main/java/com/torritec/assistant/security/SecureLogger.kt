/*
 * Writes every log line under one shared tag. Debug output is switched off by build flags, while
 * the other levels are written in every build.
 */
package com.torritec.assistant.security

import android.util.Log
import com.torritec.assistant.BuildConfig

/**
 * 日志工具：调试日志只在开启调试日志的构建中输出，其余级别始终输出
 */
object SecureLogger {
    private const val TAG = "TorritecAssistant"

    fun d(message: String) {
        // Either the DEBUG flag or ENABLE_DEBUG_LOGS turns debug output on; with both false the
        // message is dropped.
        if (BuildConfig.DEBUG || BuildConfig.ENABLE_DEBUG_LOGS) Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun w(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
