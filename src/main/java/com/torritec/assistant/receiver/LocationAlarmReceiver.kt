/*
 * Handles the buttons on a ringing location alarm: each accepted action silences the sound,
 * cancels the alarm's notification, stops the overlay, then updates the stored alarm on a
 * background coroutine. The plain stop action clears the triggered flag and asks
 * LocationMonitorService to snooze, falling back to a one-minute exact alarm aimed at
 * LocationMonitorReceiver. The two permanent-stop actions read the alarm row and reschedule it for
 * the next day through AlarmScheduler.
 */
package com.torritec.assistant.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torritec.assistant.utils.AlarmSoundHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LocationAlarmReceiver : BroadcastReceiver() {
    
    /**
     * One scope per receiver instance on the IO dispatcher; SupervisorJob keeps one failed launch
     * from cancelling other work in the same scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        // Taken before branching so database work can outlive onReceive; every path calls finish
        // exactly once, in a coroutine's finally block or in the unknown-action branch.
        val pendingResult = goAsync()
        // A missing extra gives 0, which the alarmId > 0 checks treat as no alarm, so no
        // notification is cancelled and no snooze is sent, though the database update still runs.
        val alarmId = intent.getLongExtra("alarmId", 0L)
        
        when (intent.action) {
            "com.torritec.assistant.ACTION_STOP_ALARM" -> {
                com.torritec.assistant.utils.AlarmSoundHelper.stopAlarmSound()
                cancelNotification(context, alarmId)
                
                com.torritec.assistant.service.AlarmOverlayService.stopOverlay(context)
                
                scope.launch {
                    try {
                        val database = com.torritec.assistant.data.local.database.AppDatabase.getDatabase(context)
                        // Passes null as the third argument, whereas the permanent-stop branch
                        // passes the stored lastTriggeredAt.
                        database.locationAlarmDao().updateAlarmTriggered(alarmId, false, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        pendingResult.finish()
                    }
                }
                
                // Runs right after the coroutine is launched, without waiting for the database
                // update.
                if (alarmId > 0) {
                    try {
                        val serviceIntent = Intent(context, com.torritec.assistant.service.LocationMonitorService::class.java).apply {
                            action = "com.torritec.assistant.ACTION_LOCATION_SNOOZE"
                            putExtra("alarm_id", alarmId)
                        }
                        context.startService(serviceIntent)
                        android.util.Log.d("LocationAlarmReceiver", "稍后提醒: 已发送 snooze 命令, alarmId=$alarmId")
                    } catch (e: Exception) {
                        // Reached if startService throws, for example when the platform refuses a
                        // background service start.
                        android.util.Log.w("LocationAlarmReceiver", "直接发送 snooze 失败，使用 AlarmManager 降级", e)
                        // Fallback: restart location monitoring through an exact alarm one minute from now
                        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
                        val snoozeIntent = Intent(context, LocationMonitorReceiver::class.java).apply {
                            action = LocationMonitorReceiver.ACTION_START_MONITOR
                            putExtra(LocationMonitorReceiver.EXTRA_ALARM_ID, alarmId)
                        }
                        // Request code is the id plus 60000, e.g. alarmId 7 gives 60007, so each
                        // alarm has its own PendingIntent and a repeat snooze replaces the pending
                        // one.
                        val pendingSnoozeIntent = android.app.PendingIntent.getBroadcast(
                            context,
                            alarmId.toInt() + 60000,
                            snoozeIntent,
                            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                        )
                        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; the
                        // AllowWhileIdle variant may fire during Doze.
                        alarmManager.setExactAndAllowWhileIdle(
                            android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            android.os.SystemClock.elapsedRealtime() + 60000L,
                            pendingSnoozeIntent
                        )
                        android.util.Log.d("LocationAlarmReceiver", "稍后提醒: 降级方案已调度, alarmId=$alarmId")
                    }
                }
            }
            
            "com.torritec.assistant.ACTION_STOP_ALARM_PERMANENTLY", "com.torritec.assistant.ACTION_STOP_AND_SNOOZE" -> {
                AlarmSoundHelper.stopAlarmSound()
                cancelNotification(context, alarmId)
                
                com.torritec.assistant.service.AlarmOverlayService.stopOverlay(context)
                
                scope.launch {
                    try {
                        val database = com.torritec.assistant.data.local.database.AppDatabase.getDatabase(context)
                        // With no row for the id, nothing is updated or rescheduled.
                        val alarm = database.locationAlarmDao().getAlarmByIdSync(alarmId)
                        if (alarm != null) {
                            database.locationAlarmDao().updateAlarmTriggered(alarmId, false, alarm.lastTriggeredAt)
                            
                            try {
                                // Parses the comma-separated day list and drops non-integer parts,
                                // e.g. "1,,x,5" becomes [1, 5].
                                val daysOfWeek = alarm.daysOfWeek.split(",").mapNotNull { it.toIntOrNull() }
                                val triggerMode = try {
                                    // An unknown stored mode name makes valueOf throw, so the
                                    // alarm falls back to WEEKLY.
                                    com.torritec.assistant.domain.model.TriggerMode.valueOf(alarm.triggerMode)
                                } catch (e: Exception) {
                                    com.torritec.assistant.domain.model.TriggerMode.WEEKLY
                                }
                                
                                // Has its own try so a scheduling failure is only logged and the
                                // flag update above stands.
                                com.torritec.assistant.utils.AlarmScheduler.forceRescheduleForNextDay(
                                    context,
                                    alarmId,
                                    daysOfWeek,
                                    alarm.startTimeHour,
                                    alarm.startTimeMinute,
                                    triggerMode
                                )
                                android.util.Log.d("LocationAlarmReceiver", "关闭闹钟: alarmId=$alarmId, isTriggered=false, 已调度明天")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        pendingResult.finish()
                    }
                }
            }
            
            else -> {
                // Unknown actions release the broadcast at once, since no coroutine will call
                // finish.
                pendingResult.finish()
            }
        }
    }
    
    // Location alarm notifications use the alarm id offset by 50000
    private fun cancelNotification(context: Context, alarmId: Long) {
        // Non-positive ids are skipped; otherwise alarmId 7 cancels notification 50007.
        if (alarmId > 0) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(alarmId.toInt() + 50000)
        }
    }
}
