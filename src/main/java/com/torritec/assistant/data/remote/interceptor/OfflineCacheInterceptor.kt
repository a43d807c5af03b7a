/*
 * Before each request, probes connectivity; when the probe fails, it marks the request as
 * accepting a cached response up to maxStaleDays old. When the probe succeeds, the request passes
 * through unchanged.
 */
package com.torritec.assistant.data.remote.interceptor

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * 离线缓存拦截器
 * 在没有网络时，强制使用缓存数据
 */
class OfflineCacheInterceptor(
    private val maxStaleDays: Int = 7 // 最多使用7天前的缓存
) : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        
        // 检查网络连接
        if (!isNetworkAvailable()) {
            // 在离线模式下使用缓存
            val cacheControl = CacheControl.Builder()
                .maxStale(maxStaleDays, TimeUnit.DAYS)
                .build()
                
            request = request.newBuilder()
                .cacheControl(cacheControl)
                .build()
        }
        
        return chain.proceed(request)
    }
    
    private fun isNetworkAvailable(): Boolean {
        // Runs one ping as a blocking child process on the calling thread; a non-zero exit code or
        // any thrown exception counts as offline.
        return try {
            // 尝试ping一个可靠的服务器
            val process = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8")
            // destroy() also closes the process's streams.
            try { process.waitFor() == 0 } finally { process.destroy() }
        } catch (e: Exception) {
            // 如果ping失败，假设没有网络连接
            false
        }
    }
}
