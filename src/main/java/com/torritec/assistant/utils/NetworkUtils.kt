package com.torritec.assistant.utils

import java.net.NetworkInterface

/**
 * 网络状态工具类
 */
object NetworkUtils {

    /**
     * 是否有可用网络：存在已启用且非回环的网络接口
     * Callers pass no Context, so this reads the interfaces directly instead of ConnectivityManager.
     */
    fun isNetworkAvailable(): Boolean {
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList()?.any { it.isUp && !it.isLoopback } ?: false
        } catch (e: Exception) {
            false
        }
    }
}
