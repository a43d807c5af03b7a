/*
 * Turns an exact-alarm broadcast into a start of LocationMonitorService for one alarm, taking a
 * device-waking wake lock first and retrying with a plain startService intent if startMonitor
 * throws.
 */
package com.torritec.assistant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log
import com.torritec.assistant.service.LocationMonitorService

class LocationMonitorReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "LocationMonitorReceiver"
        const val ACTION_START_MONITOR = "com.torritec.assistant.ACTION_START_LOCATION_MONITOR"
        const val EXTRA_ALARM_ID = "alarm_id"
        /**
         * Shared by all instances; each accepted broadcast overwrites it with a new lock.
         */
        private var wakeLock: PowerManager.WakeLock? = null
    }
    
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        // Only used in the log line below.
        val isScreenOff = isScreenOff(context)
        android.util.Log.d(TAG, "=== 收到闹钟唤醒广播 === action=${intent.action}, alarmId=${intent.getLongExtra(EXTRA_ALARM_ID, -1L)}, 锁屏=$isScreenOff")
        
        if (intent.action != ACTION_START_MONITOR) {
            Log.w(TAG, "未知 action: ${intent.action}")
            return
        }
        
        val alarmId = intent.getLongExtra(EXTRA_ALARM_ID, 0L)
        
        // Zero is both the missing-extra default and a rejected id, so such broadcasts start
        // nothing and take no wake lock.
        if (alarmId == 0L) {
            Log.w(TAG, "Alarm ID 为空")
            return
        }
        
        // Keep the CPU awake (and wake the device) while the monitor service starts
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "TorritecAssistant:AlarmReceiverWakeLock"
        )
        // Not reference counted, so one release frees it however often it was acquired.
        wakeLock?.setReferenceCounted(false)
        // Releases itself after 60000 ms.
        wakeLock?.acquire(60 * 1000L)
        
        Log.d(TAG, "启动 LocationMonitorService: alarmId=$alarmId")
        try {
            LocationMonitorService.startMonitor(context, alarmId)
            Log.d(TAG, "前台服务启动成功")
        } catch (e: Exception) {
            Log.w(TAG, "前台服务启动失败，尝试降级方案: ${e.message}")
            try {
                // Sends the same action and extra key straight to the service; a failure here is
                // only logged.
                val serviceIntent = Intent(context, LocationMonitorService::class.java).apply {
                    action = ACTION_START_MONITOR
                    putExtra(EXTRA_ALARM_ID, alarmId)
                }
                context.startService(serviceIntent)
                Log.d(TAG, "降级 Service 启动成功")
            } catch (fallbackError: Exception) {
                Log.e(TAG, "降级 Service 也失败", fallbackError)
            }
        }
        Log.d(TAG, "=== 闹钟唤醒广播处理完成 ===")
    }
    
    private fun isScreenOff(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // A non-interactive device is reported as screen off.
        return !pm.isInteractive
    }
}
