/*
 * Counts consecutive request failures in a singleton and publishes a Normal or Busy status through
 * a StateFlow. Callers report each outcome through onRequestSuccess or onRequestError. Only
 * busy-type errors can push the counter to the threshold of 5 and switch the status to Busy. Other
 * errors raise the counter to at most 2. canMakeRequest blocks requests while the status is Busy,
 * and once more than 60 s have passed since the last busy error it calls recover to return to
 * Normal. The counters are plain properties shared by every caller. Random-message and wait-time
 * helpers support user-facing text.
 */
package com.torritec.assistant.utils

import com.torritec.assistant.security.SecureLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 服务器状态管理器
 * 监控连续错误，婉转提示用户
 */
object ServerStatusManager {
    private const val TAG = "ServerStatusManager"
    
    // 错误计数阈值：连续 5 次错误标记为服务器繁忙
    private const val ERROR_THRESHOLD = 5
    
    // 连续错误计数
    private var consecutiveErrors = 0
    
    // 最后一次错误时间
    private var lastErrorTime = 0L
    
    // 服务器状态
    private val _status = MutableStateFlow<ServerStatus>(ServerStatus.Normal)
    val status: StateFlow<ServerStatus> = _status.asStateFlow()
    
    // 服务器是否可用
    private val _isServerAvailable = MutableStateFlow(true)
    val isServerAvailable: StateFlow<Boolean> = _isServerAvailable.asStateFlow()
    
    // 自动恢复时间（繁忙状态 1 分钟后自动恢复）
    private const val AUTO_RECOVER_TIMEOUT_MS = 60_000L
    
    /**
     * 服务器状态
     */
    sealed class ServerStatus {
        data object Normal : ServerStatus()
        data class Busy(val estimatedWaitSeconds: Int = 30) : ServerStatus()
        data class Down(val retryAfterSeconds: Int = 60) : ServerStatus()
    }
    
    /**
     * 记录请求成功，重置错误计数
     */
    fun onRequestSuccess() {
        consecutiveErrors = 0
        lastErrorTime = 0L
        // Data object equality means the recovery log line is written only on an actual transition
        // away from a non-Normal status.
        if (_status.value != ServerStatus.Normal) {
            _status.value = ServerStatus.Normal
            SecureLogger.i("Server recovered from busy state")
        }
    }
    
    /**
     * 记录请求错误
     * @param isServerBusy 是否为服务器繁忙错误
     */
    fun onRequestError(isServerBusy: Boolean = false) {
        if (isServerBusy) {
            // Plain errors leave the counter at up to 2, so two plain errors followed by three
            // busy errors still reach 5 and set Busy.
            consecutiveErrors++
            lastErrorTime = System.currentTimeMillis()

            // Every busy error at or past the threshold reassigns Busy and refreshes
            // lastErrorTime, which pushes back the automatic recovery in canMakeRequest.
            if (consecutiveErrors >= ERROR_THRESHOLD) {
                _status.value = ServerStatus.Busy()
                SecureLogger.w("Server marked as busy after $consecutiveErrors server busy errors")
            }
        } else {
            // 非服务器繁忙错误只少量累计，不会达到繁忙阈值
            // 但也不清零，等待成功请求清零
            if (consecutiveErrors < 2) {
                consecutiveErrors++  // 最多累计2次
            }
            SecureLogger.d("Normal error occurred, not marking server as busy")
        }
    }
    
    /**
     * 服务器明确不可用
     */
    fun onServerDown() {
        // 不标记服务器不可用，只记录错误
        SecureLogger.e("Server marked as down (ignored for now)")
    }
    
    /**
     * 手动恢复服务器状态
     */
    fun recover() {
        _status.value = ServerStatus.Normal
        _isServerAvailable.value = true
        consecutiveErrors = 0
    }
    
    /**
     * 服务器繁忙友好提示消息
     */
    val friendlyMessages = listOf(
        "服务器有点忙哦，请稍等几秒再试~",
        "大家都在使用，稍微等一下下~",
        "正在为您排队中，请耐心等待...",
        "系统繁忙，喝口水休息一下~",
        "稍安勿躁，精彩马上呈现~",
        "已为您加入队列，请等待片刻~"
    )
    
    /**
     * 频率限制提示消息（用户操作太快）
     */
    val rateLimitMessages = listOf(
        "太快啦！休息一下再试吧~",
        "请放慢节奏，让系统也喘口气~",
        "已达到请求上限，稍后再试哦~",
        "频繁操作对系统不好，等一会儿吧~",
        "可以先休息一下，稍后再来生成~"
    )
    
    /**
     * 获取随机友好消息
     */
    fun getRandomFriendlyMessage(): String {
        return friendlyMessages.random()
    }
    
    /**
     * 获取随机频率限制消息
     */
    fun getRandomRateLimitMessage(): String {
        return rateLimitMessages.random()
    }
    
    /**
     * 检查是否可以发起请求
     */
    fun canMakeRequest(): Boolean {
        // The when is exhaustive over the sealed class, so adding a status subtype requires a new
        // branch here.
        return when (_status.value) {
            is ServerStatus.Busy -> {
                // 检查是否应该自动恢复
                val now = System.currentTimeMillis()
                // Example: with the last busy error at 10000 and now at 70001, the difference
                // 60001 exceeds 60000, so the status recovers and the request is allowed. recover
                // does not clear lastErrorTime.
                if (now - lastErrorTime > AUTO_RECOVER_TIMEOUT_MS) {
                    recover()
                    true
                } else {
                    false
                }
            }
            is ServerStatus.Normal -> true
            is ServerStatus.Down -> false
        }
    }
    
    /**
     * 格式化等待时间（毫秒 -> 分秒）
     */
    fun formatWaitTime(ms: Long): String {
        // Integer division truncates, so 1999 ms gives 1 s. For example, 125000 ms becomes "2分5秒"
        // and 120000 ms becomes "2分钟".
        val seconds = (ms / 1000).toInt()
        return when {
            seconds < 60 -> "${seconds}秒"
            else -> {
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                if (remainingSeconds == 0) {
                    "${minutes}分钟"
                } else {
                    "${minutes}分${remainingSeconds}秒"
                }
            }
        }
    }
}
