/*
 * After the device finishes booting, this loads every stored alarm on an IO coroutine. It
 * re-registers an exact check for each alarm that is enabled and not yet triggered. goAsync keeps
 * the broadcast alive while that coroutine runs. The finally block always calls the completion
 * callback, so the pending result is finished on success and on failure alike.
 */
package com.torritec.assistant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.entity.toDomainModel
import com.torritec.assistant.utils.AlarmScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 设备启动接收器
 * 
 * 设备重启后重新注册所有激活的闹钟
 */
class BootReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "BootReceiver"
    }
    
    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action, or a null context, is ignored without starting work.
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED && context != null) {
            Log.d(TAG, "设备启动完成，重新注册所有闹钟")
            // goAsync lets onReceive return while the work goes on. The pending result must be
            // finished through the callback below.
            val pendingResult = goAsync()
            rescheduleAllAlarms(context) {
                pendingResult.finish()
            }
        }
    }
    
    /**
     * 重新注册所有激活的闹钟
     */
    private fun rescheduleAllAlarms(context: Context, onComplete: () -> Unit) {
        // This is a new standalone scope with a SupervisorJob that is tied to no lifecycle. Only
        // the pending result bounds how long it is expected to run.
        CoroutineScope(
            Dispatchers.IO + SupervisorJob()
        ).launch {
            try {
                val db = AppDatabase.getDatabase(context)
                val alarmDao = db.locationAlarmDao()
                
                // 获取所有闹钟
                val activeAlarms = alarmDao.getAllAlarmsSync()
                // Counts only the alarms handed to the scheduler, for the log line below.
                var rescheduledCount = 0
                
                activeAlarms.forEach { entity ->
                    val alarm = entity.toDomainModel()
                    // Disabled alarms and alarms that have already triggered are skipped and not
                    // counted.
                    if (alarm.isEnabled && !alarm.isTriggered) {
                        // 使用精确调度 API 重新注册闹钟
                        AlarmScheduler.scheduleExactCheck(
                            context = context,
                            alarmId = alarm.id,
                            daysOfWeek = alarm.daysOfWeek,
                            hour = alarm.startTimeHour,
                            minute = alarm.startTimeMinute,
                            endHour = alarm.endTimeHour,
                            endMinute = alarm.endTimeMinute,
                            triggerMode = alarm.triggerMode
                        )
                        rescheduledCount++
                    }
                }
                
                Log.d(TAG, "已重新注册 $rescheduledCount 个闹钟")
            } catch (e: Exception) {
                // The catch wraps the whole loop, so one exception stops all alarms after the
                // failing one from being re-registered.
                Log.e(TAG, "重新注册闹钟失败", e)
            } finally {
                // This runs on both success and failure and releases the broadcast held by
                // goAsync.
                onComplete()
            }
        }
    }
}
