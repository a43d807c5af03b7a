/*
 * Works out when each alarm id should next fire and registers an exact AlarmManager broadcast to
 * LocationMonitorReceiver for that instant. Weekdays are numbered 1=Monday to 7=Sunday, and all
 * times are local Calendar time. scheduleExactCheck passes through registerFirstAlarm to
 * calculateNextTriggerTime, which dispatches to the daily, workday or weekly calculator; those
 * return one minute from now when the current moment is inside the start–end window, else the next
 * start time. forceRescheduleForNextDay ignores the window and uses findNextWorkday or
 * findNextWeeklyDay instead. Cancelling and registering only address the same alarm because every
 * path builds the same action, receiver and request code for an id.
 */
package com.torritec.assistant.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.torritec.assistant.domain.model.TriggerMode
import com.torritec.assistant.receiver.LocationMonitorReceiver
import java.util.Calendar

object AlarmScheduler {
    
    private const val TAG = "AlarmScheduler"
    /**
     * Added to the id to form the PendingIntent request code; for example, id 5 gives request code
     * 10005. Cancel and both register paths use the same sum, so they address one alarm per id.
     */
    private const val REQUEST_CODE_PREFIX = 10000
    
    /**
     * 取消闹钟检查任务
     */
    fun cancelCheck(context: Context, alarmId: Long) {
        // The intent built here must match the one used when registering in action and target
        // class. PendingIntent matching ignores extras, so the alarm_id extra does not affect
        // which alarm is found; the request code does.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, LocationMonitorReceiver::class.java).apply {
            action = "com.torritec.assistant.ACTION_START_LOCATION_MONITOR"
            putExtra("alarm_id", alarmId)
        }
        // With FLAG_UPDATE_CURRENT, getBroadcast returns the existing matching PendingIntent or
        // creates one, so the cancel call has a handle to pass even when nothing was scheduled.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            alarmId.toInt() + REQUEST_CODE_PREFIX,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // AlarmManager removes every alarm whose intent matches this one, so the id's pending
        // check is dropped whichever path registered it.
        alarmManager.cancel(pendingIntent)
        android.util.Log.d(TAG, "取消闹钟 $alarmId")
    }
    
    /**
     * 重新调度闹钟（先取消后重新调度）
     */
    fun rescheduleAlarm(context: Context, alarmId: Long, daysOfWeek: List<Int>, 
                        startTimeHour: Int, startTimeMinute: Int,
                        endTimeHour: Int, endTimeMinute: Int,
                        triggerMode: TriggerMode = TriggerMode.WEEKLY) {
        // 先取消现有闹钟
        cancelCheck(context, alarmId)
        
        // 重新调度
        scheduleExactCheck(
            context, alarmId, daysOfWeek,
            startTimeHour, startTimeMinute,
            endTimeHour, endTimeMinute,
            triggerMode
        )
    }
    
    /**
     * 强制重新调度为次日闹钟
     */
    fun forceRescheduleForNextDay(
        context: Context,
        alarmId: Long,
        daysOfWeek: List<Int>,
        startTimeHour: Int,
        startTimeMinute: Int,
        triggerMode: TriggerMode = TriggerMode.WEEKLY
    ) {
        // 1. 取消现有闹钟
        cancelCheck(context, alarmId)
        
        // 2. 获取当前时间
        val now = Calendar.getInstance()
        // Calendar numbers Sunday=1 through Saturday=7; this maps Monday(2) to 1 and Sunday(1) to
        // 7, matching the daysOfWeek convention.
        val todayDayOfWeek = now.get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }
        // Minutes since midnight, with seconds dropped: at 08:00:40 with a start of 08:00 both
        // values are 480, so today's start counts as already passed.
        val currentMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        val startMinutes = startTimeHour * 60 + startTimeMinute
        
        // 3. 根据触发模式找到下一个触发日
        val nextTriggerTime: Long? = when (triggerMode) {
            // The daily branch can still pick today: at 07:00 with a start of 08:00 it returns
            // today 08:00. Only when the start has passed does it move to tomorrow.
            TriggerMode.DAILY -> {
                // 每天模式：今天如果已过则明天，触发时间都是 startTime
                val nextDaily = Calendar.getInstance()
                if (currentMinutes >= startMinutes) {
                    nextDaily.add(Calendar.DAY_OF_MONTH, 1)
                }
                // The day is shifted before the hour and minute are overwritten, so the add keeps
                // the date change and only the time of day is replaced.
                nextDaily.set(Calendar.HOUR_OF_DAY, startTimeHour)
                nextDaily.set(Calendar.MINUTE, startTimeMinute)
                nextDaily.set(Calendar.SECOND, 0)
                nextDaily.set(Calendar.MILLISECOND, 0)
                nextDaily.timeInMillis
            }
            
            // daysOfWeek is not consulted here; which days qualify depends only on
            // HolidayChecker.isWorkday.
            TriggerMode.WORKDAY -> {
                // 工作日模式：找到下一个工作日，触发时间都是 startTime
                findNextWorkday(now, todayDayOfWeek, currentMinutes, startMinutes, startTimeHour, startTimeMinute)
            }
            
            // Unlike the daily and workday branches, this search never returns today, even if the
            // start time is still ahead.
            TriggerMode.WEEKLY -> {
                // 按周模式：找到下一个选中的星期几，触发时间都是 startTime
                findNextWeeklyDay(daysOfWeek, now, todayDayOfWeek, currentMinutes, startMinutes, startTimeHour, startTimeMinute)
            }
        }
        
        // 4. 注册闹钟
        if (nextTriggerTime != null) {
            // Same action, receiver and request code as cancelCheck, so this registration replaces
            // the one just cancelled for the same id.
            val pendingIntent = createPendingIntent(context, alarmId)
            
            // The formatted time is used only in the log lines below.
            val formattedTime = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(nextTriggerTime)
            
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            
            // Android 12+ 优先使用 setAlarmClock
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // setAlarmClock can throw SecurityException when exact alarms are not permitted;
                // the catch falls back to setExactAndAllowWhileIdle with the same time and intent.
                try {
                    // The same broadcast intent also serves as the alarm clock's show intent.
                    val alarmClockInfo = AlarmManager.AlarmClockInfo(nextTriggerTime, pendingIntent)
                    alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
                    android.util.Log.d(TAG, "次日闹钟 $alarmId 注册于 $formattedTime (方式: setAlarmClock)")
                } catch (e: SecurityException) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        nextTriggerTime,
                        pendingIntent
                    )
                }
            } else {
                // Below Android 12, RTC_WAKEUP with setExactAndAllowWhileIdle fires at the
                // wall-clock time even in idle mode.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    nextTriggerTime,
                    pendingIntent
                )
                android.util.Log.d(TAG, "次日闹钟 $alarmId 注册于 $formattedTime (方式: setExactAndAllowWhileIdle)")
            }
        }
    }
    
    /**
     * 查找下一个工作日
     */
    private fun findNextWorkday(
        now: Calendar,
        todayDayOfWeek: Int,
        currentMinutes: Int,
        startMinutes: Int,
        startTimeHour: Int,
        startTimeMinute: Int
    ): Long? {
        // Works on a copy so that advancing the date does not change the caller's now.
        val checkDate = Calendar.getInstance()
        checkDate.timeInMillis = now.timeInMillis
        
        // 最多检查14天
        for (i in 0..13) {
            // Calendar months are zero-based, so one is added before the date is passed to
            // HolidayChecker.
            val year = checkDate.get(Calendar.YEAR)
            val month = checkDate.get(Calendar.MONTH) + 1
            val day = checkDate.get(Calendar.DAY_OF_MONTH)
            
            val isWorkday = com.torritec.assistant.utils.HolidayChecker.isWorkday(year, month, day)
            
            // Day zero is today and is only taken when the start time is still ahead. Example:
            // Friday 19:00 with a 08:00 start skips today; if the weekend is not a workday, Monday
            // at i=3 is returned.
            if (i == 0 && currentMinutes < startMinutes && isWorkday) {
                // 今天是工作日且未到点，返回今天
                checkDate.set(Calendar.HOUR_OF_DAY, startTimeHour)
                checkDate.set(Calendar.MINUTE, startTimeMinute)
                checkDate.set(Calendar.SECOND, 0)
                checkDate.set(Calendar.MILLISECOND, 0)
                return checkDate.timeInMillis
            }
            
            // From day one on, the first workday wins regardless of the current time of day.
            if (i > 0 && isWorkday) {
                // 找到下一个工作日
                checkDate.set(Calendar.HOUR_OF_DAY, startTimeHour)
                checkDate.set(Calendar.MINUTE, startTimeMinute)
                checkDate.set(Calendar.SECOND, 0)
                checkDate.set(Calendar.MILLISECOND, 0)
                return checkDate.timeInMillis
            }
            
            // Advances by a calendar day; the hour and minute are only set on the day that is
            // returned.
            checkDate.add(Calendar.DATE, 1)
        }
        
        // Null when none of today (if not passed) and the next 13 days is a workday; the caller
        // then registers nothing, leaving the id cancelled.
        return null
    }
    
    /**
     * 查找下一个选中的星期几（跳过今天）
     */
    private fun findNextWeeklyDay(
        daysOfWeek: List<Int>,
        now: Calendar,
        todayDayOfWeek: Int,
        currentMinutes: Int,
        startMinutes: Int,
        startTimeHour: Int,
        startTimeMinute: Int
    ): Long? {
        // No selected days means no trigger; the alarm stays cancelled.
        if (daysOfWeek.isEmpty()) return null
        
        // Sorted so that first() below is the lowest weekday number.
        val sortedDays = daysOfWeek.sorted()
        
        // 找到下一个可用的星期几
        // Days are tried in the order they come after today, so the first match is the nearest.
        for (targetDay in sortedDays.sortedBy { (it - todayDayOfWeek + 7) % 7 }) {
            // A selected today whose start has passed is skipped here; a selected today still
            // ahead is skipped by the next check.
            if (targetDay == todayDayOfWeek && currentMinutes >= startMinutes) {
                // 今天已过，跳过
                continue
            }
            // Today never produces a result in this loop, only other selected weekdays.
            if (targetDay != todayDayOfWeek) {
                // 不是今天：取今天之后 1-6 天内的该日
                val calendar = Calendar.getInstance()
                // Offset in days to the target. Example: today Wednesday (3), target Monday (1):
                // (1-3+7)%7 = 5, so next Monday.
                calendar.add(Calendar.DATE, (targetDay - todayDayOfWeek + 7) % 7)
                calendar.set(Calendar.HOUR_OF_DAY, startTimeHour)
                calendar.set(Calendar.MINUTE, startTimeMinute)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                
                // The target is at least one calendar day later, so this compares the start time
                // on that later day against now.
                if (calendar.timeInMillis > now.timeInMillis) {
                    return calendar.timeInMillis
                }
            }
        }
        
        // 如果本周没有了，使用下周的第一个
        val firstDay = sortedDays.first()
        // Reached only when every entry in daysOfWeek equals today, since any other weekday
        // returns inside the loop.
        val calendar = Calendar.getInstance()
        // Inverse of the earlier mapping: 1 becomes Calendar.MONDAY (2) and 7 becomes
        // Calendar.SUNDAY (1).
        val calendarDayOfWeek = if (firstDay == 7) Calendar.SUNDAY else firstDay + 1
        // Setting DAY_OF_WEEK to today's weekday leaves the date on today; the +7 below then gives
        // the same weekday next week at the start time.
        calendar.set(Calendar.DAY_OF_WEEK, calendarDayOfWeek)
        calendar.set(Calendar.HOUR_OF_DAY, startTimeHour)
        calendar.set(Calendar.MINUTE, startTimeMinute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.add(Calendar.DATE, 7)
        return calendar.timeInMillis
    }
    
    /**
     * 创建 PendingIntent（辅助方法）
     */
    private fun createPendingIntent(context: Context, alarmId: Long): PendingIntent {
        // Must stay identical in action, receiver and request code to cancelCheck and
        // registerFirstAlarm so all three refer to one alarm slot per id.
        val intent = Intent(context, LocationMonitorReceiver::class.java).apply {
            action = "com.torritec.assistant.ACTION_START_LOCATION_MONITOR"
            putExtra("alarm_id", alarmId)
        }
        return PendingIntent.getBroadcast(
            context,
            alarmId.toInt() + REQUEST_CODE_PREFIX,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
    
    /**
     * 设定精确闹钟检查
     * 支持三种触发模式：按周、工作日、每天
     */
    fun scheduleExactCheck(
        context: Context,
        alarmId: Long,
        daysOfWeek: List<Int>, // 1=周一, 2=周二, ..., 7=周日
        hour: Int,    // 起始小时（同时也是触发小时）
        minute: Int,  // 起始分钟（同时也是触发分钟）
        endHour: Int? = null,   // 结束小时（用于隔夜判断）
        endMinute: Int? = null, // 结束分钟（用于隔夜判断）
        triggerMode: TriggerMode = TriggerMode.WEEKLY // 触发模式
    ) {
        // The hour and minute arguments become the window start, which is also the trigger time. A
        // missing end makes the window all day.
        registerFirstAlarm(
            context, alarmId,
            hour, minute,
            endHour, endMinute,
            daysOfWeek, triggerMode
        )
    }
    
    /**
     * Computes the next trigger and registers it. It does not cancel first, so a null result
     * leaves any earlier alarm for the id in place; rescheduleAlarm cancels before calling in
     * here.
     */
    private fun registerFirstAlarm(
        context: Context,
        alarmId: Long,
        startTimeHour: Int,
        startTimeMinute: Int,
        endTimeHour: Int?,
        endTimeMinute: Int?,
        daysOfWeek: List<Int>,
        triggerMode: TriggerMode
    ) {
        val nextTime = calculateNextTriggerTime(
            daysOfWeek, startTimeHour, startTimeMinute,
            endTimeHour, endTimeMinute, triggerMode
        )
        
        // Null comes from an empty weekly selection or no workday within the search range; nothing
        // is registered then.
        if (nextTime != null) {
            // 正常注册未来时间的闹钟
            val diff = nextTime - System.currentTimeMillis()
            // Positive seconds mean a future fire; an in-window result shows about 60 seconds.
            android.util.Log.d(TAG, "闹钟 $alarmId 首次触发于: ${diff / 1000} 秒后")
            
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, LocationMonitorReceiver::class.java).apply {
                action = "com.torritec.assistant.ACTION_START_LOCATION_MONITOR"
                putExtra("alarm_id", alarmId)
            }
            
            // Registering with a PendingIntent equal to an existing alarm's replaces that alarm,
            // so repeated calls for one id leave one scheduled check.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                alarmId.toInt() + REQUEST_CODE_PREFIX,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            val formattedTime = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(nextTime)
            
            // Android 12+ 使用 setAlarmClock() 确保精确触发
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                try {
                    val alarmClockInfo = AlarmManager.AlarmClockInfo(nextTime, pendingIntent)
                    alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
                    android.util.Log.d(TAG, "闹钟 $alarmId 注册于 $formattedTime (方式: setAlarmClock)")
                } catch (e: SecurityException) {
                    // Falls back instead of failing, so a permission refusal still yields an
                    // exact, idle-permitted alarm at the same time.
                    android.util.Log.w(TAG, "setAlarmClock 失败，使用 setExactAndAllowWhileIdle: ${e.message}")
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        nextTime,
                        pendingIntent
                    )
                }
            } else {
                // Android 11 及以下
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    nextTime,
                    pendingIntent
                )
                // On this branch the method used is always setExactAndAllowWhileIdle, as the log
                // text says.
                android.util.Log.d(TAG, "闹钟 $alarmId 注册于 $formattedTime (方式: setExactAndAllowWhileIdle)")
            }
        }
    }
    
    /**
     * 计算下次触发时间
     * @param daysOfWeek 预设的星期集合 (1-7)，仅在 triggerMode = WEEKLY 时使用
     * @param startTimeHour 起始小时（同时也是触发小时）
     * @param startTimeMinute 起始分钟（同时也是触发分钟）
     * @param endTimeHour 结束小时（用于隔夜窗口判断）
     * @param endTimeMinute 结束分钟（用于隔夜窗口判断）
     * @param triggerMode 触发模式
     */
    fun calculateNextTriggerTime(
        daysOfWeek: List<Int>,
        startTimeHour: Int,
        startTimeMinute: Int,
        endTimeHour: Int?,
        endTimeMinute: Int?,
        triggerMode: TriggerMode = TriggerMode.WEEKLY
    ): Long? {
        val now = Calendar.getInstance()
        // Same Calendar-to-Monday-first mapping as in forceRescheduleForNextDay.
        val todayDayOfWeek = now.get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }
        
        // Seconds are ignored, so the window test is per minute.
        val currentTimeInMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        val startTimeInMinutes = startTimeHour * 60 + startTimeMinute
        // A missing end falls back to the start time, making end equal to start. The calculators
        // treat that as an all-day window and, if today qualifies, return one minute from now.
        val endTimeInMinutes = (endTimeHour ?: startTimeHour) * 60 + (endTimeMinute ?: startTimeMinute)
        
        // Each calculator returns an absolute epoch millisecond time, or null when no trigger can
        // be found.
        return when (triggerMode) {
            TriggerMode.DAILY -> calculateNextDailyTrigger(
                now, todayDayOfWeek, currentTimeInMinutes,
                startTimeInMinutes, endTimeInMinutes,
                startTimeHour, startTimeMinute
            )
            TriggerMode.WORKDAY -> calculateNextWorkdayTrigger(
                now, todayDayOfWeek, currentTimeInMinutes,
                startTimeInMinutes, endTimeInMinutes,
                startTimeHour, startTimeMinute
            )
            TriggerMode.WEEKLY -> calculateNextWeeklyTrigger(
                daysOfWeek, now, todayDayOfWeek, currentTimeInMinutes,
                startTimeInMinutes, endTimeInMinutes,
                startTimeHour, startTimeMinute
            )
        }
    }
    
    /**
     * 计算每天模式的下次触发时间
     * 每天都执行，触发时间始终是 startTime
     */
    private fun calculateNextDailyTrigger(
        now: Calendar,
        todayDayOfWeek: Int,
        currentTimeInMinutes: Int,
        startTimeInMinutes: Int,
        endTimeInMinutes: Int,
        startTimeHour: Int,
        startTimeMinute: Int
    ): Long? {
        // 隔夜逻辑：跨天窗口
        // 当 endTime > startTime (如 08:00-18:00): 点在 [start, end) 之间
        // 当 endTime < startTime (如 22:00-07:00): [00:00, end) 和 [start, 24:00)
        // 当 endTime == startTime: 全天窗口
        val needsLocationCheck = when {
            // 标准窗口: endTime > startTime，在区间内 [start, end) 左闭右开
            endTimeInMinutes > startTimeInMinutes -> 
                currentTimeInMinutes in startTimeInMinutes until endTimeInMinutes
            // 全天窗口: endTime == startTime
            endTimeInMinutes == startTimeInMinutes -> true
            // 隔夜窗口: endTime < startTime，有两层含义：
            // 1. [00:00, end) - 左闭右开
            // 2. [start, 24:00) - start <= x < 24:00
            else -> currentTimeInMinutes >= startTimeInMinutes || currentTimeInMinutes < endTimeInMinutes
        }
        
        // Inside the window the check is due now, so one minute from now is returned instead of
        // the start time. Example: window 08:00–18:00 at 10:30 gives 10:31.
        if (needsLocationCheck) {
            return now.timeInMillis + 1000 * 60
        }
        
        // 边缘情况：endTime < startTime (隔夜) 且当前在第一层含义 [00:00, end) 内
        // 属于昨天的隔夜窗口，需要立即触发位置检查
        if (endTimeInMinutes < startTimeInMinutes && currentTimeInMinutes < endTimeInMinutes) {
            android.util.Log.d(TAG, "当前处于昨天的隔夜窗口内(end=$endTimeInMinutes)，立即触发")
            return now.timeInMillis + 1000 * 60
        }
        
        // 计算下次触发时间：如果当前时间 < startTime，今天触发；否则明天触发
        val nextDate = if (currentTimeInMinutes < startTimeInMinutes) {
            // Before the start, today is used. Example: window 08:00–18:00 at 07:00 gives today
            // 08:00. An overnight window such as 22:00–07:00 at 12:00 also lands here, giving
            // today 22:00.
            Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, startTimeHour)
                set(Calendar.MINUTE, startTimeMinute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        } else {
            // At or after the start outside the window. Example: window 08:00–18:00 at 19:00 gives
            // tomorrow 08:00.
            Calendar.getInstance().apply {
                // The day is added before the time fields are set, so the result is tomorrow at
                // the start.
                add(Calendar.DATE, 1)
                set(Calendar.HOUR_OF_DAY, startTimeHour)
                set(Calendar.MINUTE, startTimeMinute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }
        return nextDate.timeInMillis
    }
    
    /**
     * 计算工作日模式的下次触发时间
     * 只在工作日执行，触发时间始终是 startTime
     */
    private fun calculateNextWorkdayTrigger(
        now: Calendar,
        todayDayOfWeek: Int,
        currentTimeInMinutes: Int,
        startTimeInMinutes: Int,
        endTimeInMinutes: Int,
        startTimeHour: Int,
        startTimeMinute: Int
    ): Long? {
        // Month is shifted to one-based before HolidayChecker is asked.
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) + 1
        val day = now.get(Calendar.DAY_OF_MONTH)
        
        // 检查今天是否是工作日
        val isTodayWorkday = com.torritec.assistant.utils.HolidayChecker.isWorkday(year, month, day)
        
        // 隔夜逻辑：跨天窗口
        // 当 endTime > startTime (如 08:00-18:00): 点在 [start, end) 之间
        // 当 endTime < startTime (如 22:00-07:00): [00:00, end) 和 [start, 24:00)
        // 当 endTime == startTime: 全天窗口
        val needsLocationCheck = if (isTodayWorkday) {
            when {
                // 标准窗口: endTime > startTime，在区间内 [start, end) 左闭右开
                endTimeInMinutes > startTimeInMinutes -> 
                    currentTimeInMinutes in startTimeInMinutes until endTimeInMinutes
                // 全天窗口: endTime == startTime
                endTimeInMinutes == startTimeInMinutes -> true
                // 隔夜窗口: endTime < startTime，两层含义
                else -> currentTimeInMinutes >= startTimeInMinutes || currentTimeInMinutes < endTimeInMinutes
            }
        } else {
            // On a non-workday, today's own window never triggers; only yesterday's overnight
            // window below can.
            false
        }
        
        if (needsLocationCheck) {
            // Same one-minute lead as the daily mode.
            return now.timeInMillis + 1000 * 60
        }
        
        // 边缘情况：endTime < startTime (隔夜) 且当前在第一层含义 [00:00, end) 内
        // 属于昨天的隔夜窗口，需要立即触发位置检查（今天不是工作日时也一样）
        if (endTimeInMinutes < startTimeInMinutes) {
            // 检查昨天是否也是工作日（昨天的隔夜窗口）
            val yesterday = Calendar.getInstance().apply {
                // Yesterday is taken relative to the current clock, not to now, which is sampled
                // once at the start.
                add(Calendar.DATE, -1)
            }
            // An overnight window opened on a workday evening still counts after midnight, even on
            // a holiday. Example: window 22:00–07:00, Friday a workday, Saturday 03:00: returns
            // one minute from now.
            val isYesterdayWorkday = com.torritec.assistant.utils.HolidayChecker.isWorkday(
                yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH)
            )
            
            // 属于昨天的隔夜窗口 [00:00, end)
            if (isYesterdayWorkday && currentTimeInMinutes < endTimeInMinutes) {
                android.util.Log.d(TAG, "当前处于昨天(工作日)的隔夜窗口内(end=$endTimeInMinutes)，立即触发")
                return now.timeInMillis + 1000 * 60
            }
        }
        
        // 如果今天是工作日且还没到 startTime，返回今天
        if (isTodayWorkday && currentTimeInMinutes < startTimeInMinutes) {
            // Today is a workday and the start is ahead: today at the start time.
            val nextDate = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, startTimeHour)
                set(Calendar.MINUTE, startTimeMinute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            return nextDate.timeInMillis
        }
        
        // 否则，找下一个工作日
        val checkDate = Calendar.getInstance().apply {
            // Copies now so that the day steps below leave the caller's calendar unchanged.
            timeInMillis = now.timeInMillis
        }
        
        // Checks the 14 days after today; today itself was handled above.
        for (i in 1..14) { // 最多检查14天
            // The date is advanced before checking, so the first date tried is tomorrow.
            checkDate.add(Calendar.DATE, 1)
            val checkYear = checkDate.get(Calendar.YEAR)
            val checkMonth = checkDate.get(Calendar.MONTH) + 1
            val checkDay = checkDate.get(Calendar.DAY_OF_MONTH)
            
            // The first workday found gets the start time; the time of day is not compared here.
            if (com.torritec.assistant.utils.HolidayChecker.isWorkday(checkYear, checkMonth, checkDay)) {
                checkDate.set(Calendar.HOUR_OF_DAY, startTimeHour)
                checkDate.set(Calendar.MINUTE, startTimeMinute)
                checkDate.set(Calendar.SECOND, 0)
                checkDate.set(Calendar.MILLISECOND, 0)
                return checkDate.timeInMillis
            }
        }
        
        // Null reaches registerFirstAlarm, which then registers nothing.
        return null // with in 14 days, all holidays, this should not happen
    }
    
    /**
     * 计算按周模式的下次触发时间
     * 根据预设的星期集合，只在选中的星期几执行，触发时间始终是 startTime
     */
    private fun calculateNextWeeklyTrigger(
        daysOfWeek: List<Int>,
        now: Calendar,
        todayDayOfWeek: Int,
        currentTimeInMinutes: Int,
        startTimeInMinutes: Int,
        endTimeInMinutes: Int,
        startTimeHour: Int,
        startTimeMinute: Int
    ): Long? {
        // An empty selection yields no trigger, and no alarm is registered.
        if (daysOfWeek.isEmpty()) return null
        
        // Sorted so first() below is the lowest-numbered selected weekday.
        val sortedDays = daysOfWeek.sorted()
        
        // Check if today is a scheduled day and within time range
        // 隔夜逻辑：跨天窗口
        // 当 endTime > startTime (如 08:00-18:00): 点在 [start, end) 之间
        // 当 endTime < startTime (如 22:00-07:00): [00:00, end) 和 [start, 24:00)
        // 当 endTime == startTime: 全天窗口
        val isTodayScheduled = todayDayOfWeek in sortedDays
        // Today's window only counts if today's weekday is selected.
        val needsLocationCheck = if (isTodayScheduled) {
            when {
                // 标准窗口: endTime > startTime，在区间内 [start, end) 左闭右开
                endTimeInMinutes > startTimeInMinutes -> 
                    currentTimeInMinutes in startTimeInMinutes until endTimeInMinutes
                // 全天窗口: endTime == startTime
                endTimeInMinutes == startTimeInMinutes -> true
                // 隔夜窗口: endTime < startTime，两层含义
                else -> currentTimeInMinutes >= startTimeInMinutes || currentTimeInMinutes < endTimeInMinutes
            }
        } else {
            false
        }
        
        if (needsLocationCheck) {
            // One minute from now, as in the other modes.
            return now.timeInMillis + 1000 * 60
        }
        
        // 边缘情况：endTime < startTime (隔夜) 且当前在第一层含义 [00:00, end) 内
        // 属于昨天的隔夜窗口，需要立即触发位置检查
        if (endTimeInMinutes < startTimeInMinutes && currentTimeInMinutes < endTimeInMinutes) {
            // 检查昨天是否也是选中的星期几（昨天的隔夜窗口）
            val yesterdayDay = if (todayDayOfWeek == 1) 7 else todayDayOfWeek - 1
            // Yesterday wraps from Monday (1) to Sunday (7). Example: days [5], window
            // 22:00–06:00, Saturday 02:00: today (6) is not selected, Friday is, and 120 < 360, so
            // it returns one minute from now.
            if (yesterdayDay in sortedDays) {
                android.util.Log.d(TAG, "当前处于昨天($yesterdayDay)的隔夜窗口内(end=$endTimeInMinutes)，立即触发")
                return now.timeInMillis + 1000 * 60
            }
        }
        
        // 如果今天是选中的星期几且还没到 startTime，返回今天
        if (isTodayScheduled && currentTimeInMinutes < startTimeInMinutes) {
            // Today is selected and the start is still ahead: today at the start time.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, startTimeHour)
            calendar.set(Calendar.MINUTE, startTimeMinute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }
        
        // 检查本周剩余的星期几
        // Days are tried in the order they come after today, so the first match is the nearest.
        for (targetDay in sortedDays.sortedBy { (it - todayDayOfWeek + 7) % 7 }) {
            // Today is skipped because the checks above already handled today's cases.
            if (targetDay != todayDayOfWeek) {
                val calendar = Calendar.getInstance()
                // Maps back to Calendar's constants, with 7 becoming SUNDAY and 1–6 becoming
                // MONDAY–SATURDAY.
                val calendarDayOfWeek = if (targetDay == 7) Calendar.SUNDAY else targetDay + 1
                // Setting DAY_OF_WEEK picks that weekday within the current calendar week, which
                // may fall before today; the next check moves such dates forward a week.
                calendar.set(Calendar.DAY_OF_WEEK, calendarDayOfWeek)
                calendar.set(Calendar.HOUR_OF_DAY, startTimeHour)
                calendar.set(Calendar.MINUTE, startTimeMinute)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                
                if (calendar.timeInMillis <= now.timeInMillis) {
                    // Example: today Friday, target Monday; if the Monday set above is already
                    // past, seven days are added to reach the coming Monday.
                    calendar.add(Calendar.DATE, 7)
                }
                
                // A target must be more than one minute ahead to be accepted. Example: today
                // Wednesday, days [1,5]: the offsets 5 and 2 order Friday first, and this Friday
                // is returned.
                if (calendar.timeInMillis > (now.timeInMillis + 60 * 1000)) {
                    return calendar.timeInMillis
                }
            }
        }
        
        // 如果本周没有了，返回下周的第一天
        val nextWeekDay = sortedDays.first()
        // Reached when no other weekday qualified, for example when only today is selected.
        // Example: days [3], window 08:00–18:00, Wednesday 19:00 gives next Wednesday 08:00.
        val calendar = Calendar.getInstance()
        val calendarDayOfWeek = if (nextWeekDay == 7) Calendar.SUNDAY else nextWeekDay + 1
        calendar.set(Calendar.DAY_OF_WEEK, calendarDayOfWeek)
        calendar.set(Calendar.HOUR_OF_DAY, startTimeHour)
        calendar.set(Calendar.MINUTE, startTimeMinute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Adds a week to the weekday set in the current calendar week, so today's weekday moves to
        // the same day next week.
        calendar.add(Calendar.DATE, 7)
        return calendar.timeInMillis
    }
}
