/*
 * Turns the incoming broadcast into a launch of the ringing activity and copies the alarm id,
 * title and address extras across.
 */
package com.torritec.assistant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torritec.assistant.presentation.AlarmRingActivity

/**
 * 闹钟响铃接收器
 * 
 * 负责启动响铃 Activity
 */
class AlarmRingReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        
        // 启动响铃 Activity
        val alarmIntent = Intent(context, AlarmRingActivity::class.java).apply {
            // A receiver context needs NEW_TASK to start an activity. CLEAR_TOP together with
            // SINGLE_TOP reuses an existing ringing activity instead of stacking a second one.
            setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
            // A missing id is passed on as 0.
            putExtra("alarmId", intent.getLongExtra("alarmId", 0))
            putExtra("alarm_title", intent.getStringExtra("alarm_title"))
            putExtra("alarm_address", intent.getStringExtra("alarm_address"))
        }
        
        context.startActivity(alarmIntent)
    }
}
