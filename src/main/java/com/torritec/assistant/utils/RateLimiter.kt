/*
 * Implements a sliding-window limit: each instance stores the timestamps of granted requests and
 * counts only those inside the last timeWindowMs. Both tryAcquire and getRemainingRequests first
 * drop expired stamps, then compare the remaining count with maxRequests, all under one coroutine
 * Mutex. The companion's two instances are shared, so every caller of one draws from the same
 * quota.
 */
package com.torritec.assistant.utils

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.TimeUnit

/**
 * 简单的请求限制器
 * 用于防止用户在短时间内发送过多请求
 */
class RateLimiter(
    private val maxRequests: Int = 10,
    private val timeWindowMs: Long = TimeUnit.MINUTES.toMillis(2)
) {
    private val mutex = Mutex()
    /**
     * Stamps are only appended with the current time, in call order, so the first entry is the
     * oldest one still counted.
     */
    private val requestTimestamps = mutableListOf<Long>()
    
    companion object {
        // 试卷生成限制：每 2 分钟最多 10 次
        val PAPER_GENERATION = RateLimiter(
            maxRequests = 10,
            timeWindowMs = TimeUnit.MINUTES.toMillis(2)
        )
        
        // 用户数据请求限制：每 1 分钟最多 20 次
        val USER_DATA = RateLimiter(
            maxRequests = 20,
            timeWindowMs = TimeUnit.MINUTES.toMillis(1)
        )
    }
    
    /**
     * 尝试获取请求许可
     * @return 是否允许请求，以及不允许时需要等待的毫秒数
     */
    suspend fun tryAcquire(): Pair<Boolean, Long> = mutex.withLock {
        val now = System.currentTimeMillis()
        val windowStart = now - timeWindowMs
        
        // 清理过期的请求记录
        requestTimestamps.removeAll { it < windowStart }
        
        if (requestTimestamps.size < maxRequests) {
            requestTimestamps.add(now)
            return Pair(true, 0L)
        }
        
        // 计算需要等待的时间：最早的记录移出时间窗口之时
        val oldestRequest = requestTimestamps.firstOrNull() ?: now
        // Example: with a 120000 ms window, oldest stamp 1000 and now 50000, the wait is 71000 ms.
        val waitTime = (oldestRequest + timeWindowMs) - now
        
        return Pair(false, waitTime)
    }
    
    /**
     * 获取剩余可用请求次数
     */
    suspend fun getRemainingRequests(): Int = mutex.withLock {
        val now = System.currentTimeMillis()
        val windowStart = now - timeWindowMs
        requestTimestamps.removeAll { it < windowStart }
        // This cannot go below zero, because tryAcquire only adds a stamp while the size is under
        // maxRequests.
        return maxRequests - requestTimestamps.size
    }
    
    /**
     * 重置限制器
     */
    suspend fun reset() {
        mutex.withLock {
            requestTimestamps.clear()
        }
    }
}
