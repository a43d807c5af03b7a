/*
 * Rewrites each network response so that its Cache-Control header allows reuse for maxAgeMinutes,
 * and replaces whatever caching headers the server sent.
 */
package com.torritec.assistant.data.remote.interceptor

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * 响应缓存拦截器
 * 对服务器响应设置缓存时间，减少服务器请求
 */
class CacheInterceptor(
    private val maxAgeMinutes: Int = 30 // 默认缓存30分钟
) : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        
        val cacheControl = CacheControl.Builder()
            .maxAge(maxAgeMinutes, TimeUnit.MINUTES)
            .build()
        
        // header() replaces any existing Cache-Control value; with the default of 30 minutes the
        // value becomes max-age=1800.
        return response.newBuilder()
            .header("Cache-Control", cacheControl.toString())
            .removeHeader("Pragma") // 移除可能存在的旧缓存控制头
            .build()
    }
}
