/*
 * Models an alarm tied to a place within a radius, a start and end time of day, and a repeat rule,
 * and renders the time window and repeat rule as display text.
 */
package com.torritec.assistant.domain.model

import java.util.Locale

/**
 * 位置闹钟领域模型
 */
data class LocationAlarm(
    val id: Long = 0,
    val title: String,
    val latitude: Double,
    val longitude: Double,
    val address: String? = null,
    val radiusMeters: Int = 1000,
    val startTimeHour: Int,  // 24小时制
    val startTimeMinute: Int,
    val endTimeHour: Int,    // 24小时制
    val endTimeMinute: Int,
    val daysOfWeek: List<Int>,  // 1-7
    val triggerMode: TriggerMode = TriggerMode.WEEKLY,  // 触发模式
    val isEnabled: Boolean = true,
    val isTriggered: Boolean = false,
    val lastTriggeredAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * 格式化时间显示
     */
    fun formatTime(): String {
        // %02d pads each part to two digits, so hour 7 and minute 5 give 07:05.
        val startTime = String.format(Locale.getDefault(), "%02d:%02d", startTimeHour, startTimeMinute)
        val endTime = String.format(Locale.getDefault(), "%02d:%02d", endTimeHour, endTimeMinute)
        return "$startTime - $endTime"
    }
    
    /**
     * 格式化星期显示
     */
    fun formatDays(): String {
        // DAILY and WORKDAY ignore daysOfWeek entirely.
        return when (triggerMode) {
            TriggerMode.DAILY -> "每天"
            TriggerMode.WORKDAY -> "工作日"
            TriggerMode.WEEKLY -> {
                val dayNames = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
                // Sorts the days and maps each to a name at index day minus one, so [3, 1] gives
                // 周一 周三; any value outside 1-7 throws IndexOutOfBoundsException.
                daysOfWeek.sorted().joinToString(" ") { dayNames[it - 1] }
            }
        }
    }
}
