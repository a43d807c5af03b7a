/*
 * Runs as a periodic WorkManager job that looks for an enabled alarm whose day and time window
 * match now, then starts LocationMonitorService for it. schedule enqueues the job under a fixed
 * unique name, and cancel removes it by that name. Each doWork run reads every alarm from the
 * database, samples the clock once, skips alarms already fired on today's date, tests the rest
 * with TimeChecker.shouldTriggerAlarm and starts monitoring for the first match only. An exception
 * in the check returns retry, which applies the linear backoff set in schedule.
 */
package com.torritec.assistant.worker

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.entity.toDomainModel
import com.torritec.assistant.service.LocationMonitorService
import com.torritec.assistant.utils.TimeChecker
import java.util.concurrent.TimeUnit

/**
 * 闹钟看门狗Worker
 *
 * 职责：
 * - 每15分钟检查是否有应该触发的闹钟但服务没运行
 * - 如果发现闹钟没触发，重新启动 LocationMonitorService
 *
 * 特点：
 * - 独立于 LocationMonitorService，不依赖服务的生命周期
 * - 周期执行，不会随服务被杀而停止
 * - 使用 WorkManager 调度，系统重启后仍然有效
 */
class AlarmWatchdogWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "AlarmWatchdogWorker"
        private const val WORK_NAME = "alarm_watchdog_periodic"
        /**
         * This is the period of the job. WorkManager does not allow periodic work shorter than 15
         * minutes.
         */
        private const val WATCHDOG_INTERVAL_MINUTES = 15L  // 每15分钟检查一次

        /**
         * 调度看门狗Worker
         * 每15分钟执行一次，即使服务被杀也继续运行
         */
        fun schedule(context: Context) {
            // A failure to enqueue is only logged, so callers never see an exception from
            // scheduling.
            try {
                // With a 15-minute interval and a 5-minute flex, WorkManager runs the job
                // somewhere in the last 5 minutes of each period.
                val workRequest = PeriodicWorkRequestBuilder<AlarmWatchdogWorker>(
                    repeatInterval = WATCHDOG_INTERVAL_MINUTES,
                    repeatIntervalTimeUnit = TimeUnit.MINUTES,
                    flexTimeInterval = 5,  // 灵活性：5分钟内都可以执行
                    flexTimeIntervalUnit = TimeUnit.MINUTES
                )
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiresBatteryNotLow(false)  // 即使电量低也执行
                            .build()
                    )
                    .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        10,
                        TimeUnit.MINUTES
                    )
                    .build()

                // KEEP leaves an existing job with this name untouched, so calling schedule again
                // does not restart its period.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    WORK_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,  // 如果已存在，保持使用已有的
                    workRequest
                )

                Log.d(TAG, "🐕 看门狗 Worker 已调度（每${WATCHDOG_INTERVAL_MINUTES}分钟检查一次）")
            } catch (e: Exception) {
                Log.e(TAG, "调度看门狗 Worker 失败", e)
            }
        }

        /**
         * 取消看门狗Worker
         */
        fun cancel(context: Context) {
            try {
                // This cancels by the same WORK_NAME used in schedule. Both methods must keep that
                // name in step.
                WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
                Log.d(TAG, "🐕 看门狗 Worker 已取消")
            } catch (e: Exception) {
                Log.e(TAG, "取消看门狗 Worker 失败", e)
            }
        }
    }

    /**
     * 执行看门狗检查
     */
    override suspend fun doWork(): Result {
        Log.d(TAG, "🐕 看门狗 Worker 执行检查...")

        return try {
            // The alarms are read synchronously, which is allowed here because doWork runs off the
            // main thread in a coroutine.
            val db = AppDatabase.getDatabase(applicationContext)
            val alarms = db.locationAlarmDao().getAllAlarmsSync()

            // The clock is read once before the loop, so every alarm is judged against the same
            // minute and day.
            val currentTime = TimeChecker.getCurrentTime()
            val currentDay = TimeChecker.getCurrentDayOfWeek()

            // 检查是否有活跃的闹钟应该触发
            // 排除今天已经触发的闹钟
            for (alarmEntity in alarms) {
                // Disabled alarms are skipped before any conversion or date checks.
                if (alarmEntity.isEnabled) {
                    val alarm = alarmEntity.toDomainModel()

                    // 检查今天是否已经触发过
                    if (alarm.isTriggered && alarm.lastTriggeredAt != null) {
                        // Same-day means the same year and day-of-year in the device's default
                        // time zone. A trigger at 23:59 yesterday does not block today.
                        val lastTriggerTime = java.util.Calendar.getInstance().apply {
                            timeInMillis = alarm.lastTriggeredAt
                        }
                        val today = java.util.Calendar.getInstance()
                        if (lastTriggerTime.get(java.util.Calendar.DAY_OF_YEAR) ==
                            today.get(java.util.Calendar.DAY_OF_YEAR) &&
                            lastTriggerTime.get(java.util.Calendar.YEAR) ==
                            today.get(java.util.Calendar.YEAR)) {
                            // 今天已经触发过，跳过
                            continue
                        }
                    }

                    // 触发状态已重置，但今天已触发过的闹钟同样跳过
                    if (!alarm.isTriggered && alarm.lastTriggeredAt != null) {
                        // Together with the block above, any alarm whose lastTriggeredAt falls on
                        // today's date is skipped, whatever its isTriggered flag is.
                        val lastTriggerTime = java.util.Calendar.getInstance().apply {
                            timeInMillis = alarm.lastTriggeredAt
                        }
                        val today = java.util.Calendar.getInstance()
                        if (lastTriggerTime.get(java.util.Calendar.DAY_OF_YEAR) ==
                            today.get(java.util.Calendar.DAY_OF_YEAR) &&
                            lastTriggerTime.get(java.util.Calendar.YEAR) ==
                            today.get(java.util.Calendar.YEAR)) {
                            // 今天已经触发过，跳过
                            continue
                        }
                    }

                    // These values are built from the stored hour and minute fields for the window
                    // test.
                    val startTime = TimeChecker.Time(alarm.startTimeHour, alarm.startTimeMinute)
                    val endTime = TimeChecker.Time(alarm.endTimeHour, alarm.endTimeMinute)

                    // This uses the overload that honours triggerMode. A WEEKLY alarm passes its
                    // daysOfWeek list, while DAILY and WORKDAY ignore it.
                    if (TimeChecker.shouldTriggerAlarm(
                            currentTime, currentDay, startTime, endTime, alarm.triggerMode, alarm.daysOfWeek
                        )
                    ) {
                        // 找到应该触发的闹钟，但服务可能没运行
                        Log.d(TAG, "🐕 发现活跃闹钟: ${alarm.title} (alarmId=${alarm.id})，启动监控服务")

                        // A failure to start the service is caught here, so it neither ends the
                        // loop's break nor turns the run into a retry.
                        try {
                            LocationMonitorService.startMonitor(applicationContext, alarm.id)
                            Log.d(TAG, "✅ 看门狗成功启动监控服务")
                        } catch (e: Exception) {
                            Log.e(TAG, "❌ 看门狗启动监控服务失败", e)
                        }

                        // 只启动第一个符合条件的闹钟即可
                        break
                    }
                }
            }

            // The run reports success whether or not any alarm matched.
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "看门狗检查异常", e)
            // A retry reruns the check after the 10-minute linear backoff set in schedule.
            Result.retry()
        }
    }
}
