/*
 * Re-sends a request, up to maxRetryCount attempts in total, when it fails with an IOException or
 * a status in retryableStatusCodes, and sleeps with doubling delays between attempts. Successes
 * and busy statuses are reported to ServerStatusManager, and so is an IOException on the final
 * attempt. Non-retryable failures are returned at once, and the last retryable response is
 * returned as it is.
 */
package com.torritec.assistant.data.remote.interceptor

import com.torritec.assistant.security.SecureLogger
import com.torritec.assistant.utils.ServerStatusManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 自动重试拦截器
 * 在连接错误或特定状态码的情况下，自动重试请求
 */
class RetryInterceptor(
    private val maxRetryCount: Int = 3,
    private val retryDelayMs: Long = 1000
) : Interceptor {
    
    // 网络错误状态码，这些错误可能是临时性的
    private val retryableStatusCodes = listOf(408, 429, 502, 503, 504)
    // 服务器繁忙状态码，表示服务器可能过载
    private val serverBusyStatusCodes = listOf(429, 503, 502, 504)
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response? = null
        var exception: IOException? = null
        var tryCount = 0
        
        // maxRetryCount counts attempts, not retries: with the default of 3 the request is sent at
        // most three times, and with 0 or less nothing is sent and an IOException is thrown.
        while (tryCount < maxRetryCount) {
            try {
                response = chain.proceed(request)
                
                // 如果请求成功，直接返回
                if (response.isSuccessful) {
                    // 成功后重置服务器状态
                    ServerStatusManager.onRequestSuccess()
                    return response
                }
                
                // 检查是否为服务器繁忙状态码
                if (serverBusyStatusCodes.contains(response.code)) {
                    // 通知服务器管理器，这是一次服务器错误
                    ServerStatusManager.onRequestError(true)
                }
                
                // 如果请求失败但不是可重试的状态码，则返回当前响应
                if (!retryableStatusCodes.contains(response.code)) {
                    return response
                }
                
                // 如果是最后一次尝试，返回当前响应
                if (tryCount >= maxRetryCount - 1) {
                    return response
                }
                
                // 记录重试信息
                SecureLogger.d("Request failed with code ${response.code}, retrying... (${tryCount + 1}/$maxRetryCount)")
                
                // 关闭当前响应，准备重试
                response.close()
                // Clearing the reference means a closed response is never returned if the loop
                // ends through an interrupt.
                response = null
            } catch (e: IOException) {
                exception = e
                
                // 如果是最后一次尝试，不再重试
                if (tryCount >= maxRetryCount - 1) {
                    // 通知服务器管理器，这是一次服务器错误
                    ServerStatusManager.onRequestError(true)
                    break
                }
                
                SecureLogger.d("Request failed with exception, retrying... (${tryCount + 1}/$maxRetryCount): ${e.message}")
            }
            
            // 增加尝试次数
            tryCount++
            
            // 重试前等待一段时间，使用指数退避策略
            if (tryCount < maxRetryCount) {
                try {
                    val delayMs = calculateExponentialBackoff(tryCount)
                    SecureLogger.d("Waiting ${delayMs}ms before retry ${tryCount + 1}")
                    TimeUnit.MILLISECONDS.sleep(delayMs)
                } catch (e: InterruptedException) {
                    // Restoring the interrupt flag keeps it visible to callers; the loop then
                    // ends, and the request fails with the stored IOException or a new one.
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
        
        // 如果到这里，说明所有重试都失败了
        if (response == null) {
            // A response closed for a retry is dropped, so the last IOException is rethrown when
            // there is one.
            throw exception ?: IOException("Request failed after $maxRetryCount retries")
        }
        
        return response
    }
    
    /**
     * 使用指数退避策略计算延迟时间
     * 每次重试等待时间都会增加，但不会超过最大值
     */
    private fun calculateExponentialBackoff(retryCount: Int): Long {
        // tryCount has already been incremented when this runs, so with the default of 1000 ms the
        // waits are 2000 ms before the second attempt and 4000 ms before the third, capped at
        // 10000 ms.
        val exponentialDelay = retryDelayMs * (1 shl retryCount)
        val maxDelayMs = 10000L // 最大延迟10秒
        
        return minOf(exponentialDelay, maxDelayMs)
    }
}
