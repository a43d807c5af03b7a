/*
 * Decides whether an alarm should fire now by combining a day test with a time-of-day test.
 * getCurrentTime and getCurrentDayOfWeek read the device clock into a Time and a Monday-based 1–7
 * day number. shouldTriggerAlarm then needs both a day match, from daysOfWeek alone or from the
 * trigger mode via isDayMatch, and isWithinTimeRange, which compares minutes since midnight and
 * handles windows that wrap past midnight. The object keeps no state, so its calls need no order.
 */
package com.torritec.assistant.utils

import com.torritec.assistant.domain.model.TriggerMode
import java.util.Calendar

/**
 * 时间检查工具类
 */
object TimeChecker {

    /**
     * 检查当前时间是否在指定时间段内
     *
     * @param currentTime 当前时间
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 是否在时间段内
     */
    fun isWithinTimeRange(
        currentTime: Time,
        startTime: Time,
        endTime: Time
    ): Boolean {
        // All three times become minutes since midnight so that a single integer comparison covers
        // both hour and minute.
        val currentMinutes = currentTime.toMinutes()
        val startMinutes = startTime.toMinutes()
        val endMinutes = endTime.toMinutes()

        // Both bounds are inclusive. For 08:00–18:00 (480..1080), 18:00 matches. If start equals
        // end, only that one minute matches.
        return if (startMinutes <= endMinutes) {
            // 同一天内的时间段
            currentMinutes in startMinutes..endMinutes
        } else {
            // 跨天的时间段（例如 22:00 到 06:00）
            currentMinutes >= startMinutes || currentMinutes <= endMinutes
        }
    }

    /**
     * 检查当前日期是否在指定的星期几列表中
     *
     * @param currentDay 当前星期几（1-7，1代表周一）
     * @param targetDays 目标星期几列表
     * @return 是否匹配
     */
    fun isDayOfWeekMatch(currentDay: Int, targetDays: List<Int>): Boolean {
        // An empty list never matches.
        return targetDays.contains(currentDay)
    }

    /**
     * 获取当前时间
     */
    fun getCurrentTime(): Time {
        val calendar = Calendar.getInstance()
        return Time(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
    }

    /**
     * 获取当前星期几（1-7，1代表周一）
     */
    fun getCurrentDayOfWeek(): Int {
        val calendar = Calendar.getInstance()
        // This remaps Calendar's Sunday-first numbering to Monday = 1 … Sunday = 7, so the result
        // can be compared with daysOfWeek entries.
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> 1
            Calendar.TUESDAY -> 2
            Calendar.WEDNESDAY -> 3
            Calendar.THURSDAY -> 4
            Calendar.FRIDAY -> 5
            Calendar.SATURDAY -> 6
            Calendar.SUNDAY -> 7
            else -> 1
        }
    }

    /**
     * 根据触发模式检查是否匹配今天
     *
     * @param triggerMode 触发模式
     * @param currentDay 当前星期几（1-7，1代表周一）
     * @param daysOfWeek WEEKLY模式下的自定义星期几列表
     * @return 今天是否应该触发闹钟
     */
    fun isDayMatch(triggerMode: TriggerMode, currentDay: Int, daysOfWeek: List<Int>): Boolean {
        return when (triggerMode) {
            TriggerMode.DAILY -> true // 每天触发
            // This delegates to HolidayChecker.isTodayWorkday, so currentDay and daysOfWeek are
            // not consulted in this mode.
            TriggerMode.WORKDAY -> HolidayChecker.isTodayWorkday() // 仅工作日
            TriggerMode.WEEKLY -> isDayOfWeekMatch(currentDay, daysOfWeek) // 指定星期几
        }
    }

    /**
     * 检查闹钟是否应该触发
     *
     * 仅在 daysOfWeek 列表中的日期、且当前时间在时间段内（支持跨午夜）时触发
     */
    fun shouldTriggerAlarm(
        currentTime: Time,
        currentDay: Int,
        startTime: Time,
        endTime: Time,
        daysOfWeek: List<Int>
    ): Boolean {
        // 检查今天是否在 daysOfWeek 中
        return isDayOfWeekMatch(currentDay, daysOfWeek) && isWithinTimeRange(currentTime, startTime, endTime)
    }

    /**
     * 检查闹钟是否应该触发（支持触发模式）
     *
     * 根据触发模式和时间段决定：
     * - DAILY：每天触发
     * - WORKDAY：仅工作日触发
     * - WEEKLY：只在 daysOfWeek 列表中的日期触发
     */
    fun shouldTriggerAlarm(
        currentTime: Time,
        currentDay: Int,
        startTime: Time,
        endTime: Time,
        triggerMode: TriggerMode,
        daysOfWeek: List<Int>
    ): Boolean {
        // The window test runs only when the day matches. A 22:00–06:00 window checked at 01:00 is
        // judged by the current day's match, not the day the window started.
        return isDayMatch(triggerMode, currentDay, daysOfWeek) && isWithinTimeRange(currentTime, startTime, endTime)
    }

    /**
     * 时间数据类
     */
    data class Time(val hour: Int, val minute: Int) {
        /**
         * There is no range check. 22:30 gives 1350, and out-of-range hours or minutes pass
         * straight into the comparisons.
         */
        fun toMinutes(): Int = hour * 60 + minute
    }
}
