/*
 * Shows a focus-free window pinned to the top of the screen over other apps. It displays the alarm
 * title and stop and snooze buttons that send the same package-scoped broadcasts as the ring
 * screen. The static startOverlay and stopOverlay helpers start and stop the service. Each start
 * command first removes any window still held in overlayView and then builds a new one, so
 * repeated starts replace the overlay instead of stacking it. A button click, stopOverlay or a
 * failure to add the window ends the service, and onDestroy removes the view.
 */
package com.torritec.assistant.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torritec.assistant.utils.BatteryOptimizationHelper

/**
 * 闹钟悬浮窗：在其他应用之上显示闹钟标题，以及与响铃页相同的「停止闹钟」「稍后提醒」两个操作
 * （需要悬浮窗权限）
 */
class AlarmOverlayService : Service() {

    companion object {
        private const val TAG = "AlarmOverlayService"

        /**
         * 显示悬浮窗；没有悬浮窗权限时不显示
         */
        fun startOverlay(context: Context, alarmId: Long, title: String) {
            // Without overlay permission the service is not started at all, so the window manager
            // never rejects the window for that reason.
            if (!BatteryOptimizationHelper.canDrawOverlays(context)) return
            context.startService(
                Intent(context, AlarmOverlayService::class.java)
                    .putExtra("alarmId", alarmId)
                    .putExtra("alarm_title", title)
            )
        }

        /**
         * 关闭悬浮窗
         */
        fun stopOverlay(context: Context) {
            // Stopping the service triggers onDestroy, which removes the window.
            context.stopService(Intent(context, AlarmOverlayService::class.java))
        }
    }

    /**
     * Holds the window currently attached to the window manager, or null when nothing is shown.
     */
    private var overlayView: View? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Clears a window left by an earlier command before a new one is added.
        removeOverlay()
        try {
            // A missing alarm id defaults to 0 and a missing title to the generic label.
            showOverlay(intent?.getLongExtra("alarmId", 0L) ?: 0L, intent?.getStringExtra("alarm_title") ?: "位置闹钟")
        } catch (e: Exception) {
            Log.e(TAG, "显示悬浮窗失败", e)
            // If the window cannot be added, for example when permission was revoked, the service
            // stops itself instead of running with nothing shown.
            stopSelf()
        }
        // After the process is killed, the service is not restarted, so an overlay does not
        // reappear without a new command.
        return START_NOT_STICKY
    }

    private fun showOverlay(alarmId: Long, title: String) {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(0xF00C1220.toInt())
            setPadding(48, 64, 48, 48)
            addView(TextView(context).apply {
                text = title
                textSize = 20f
                setTextColor(Color.WHITE)
            })
            addView(TextView(context).apply {
                text = "已到达指定位置"
                textSize = 14f
                setTextColor(0xFFB9EBCB.toInt())
            })
            // The same broadcasts as the ring screen's buttons; LocationAlarmReceiver then stops
            // the sound and this overlay.
            listOf(
                "停止闹钟" to "com.torritec.assistant.ACTION_STOP_ALARM_PERMANENTLY",
                "稍后提醒" to "com.torritec.assistant.ACTION_STOP_ALARM"
            ).forEach { (label, action) ->
                addView(Button(context).apply {
                    text = label
                    setOnClickListener {
                        // setPackage keeps the broadcast inside this app. The alarm id tells the
                        // receiver which alarm to stop or snooze.
                        sendBroadcast(Intent(action).setPackage(packageName).putExtra("alarmId", alarmId))
                        // The overlay closes right after either button is pressed; onDestroy then
                        // removes the view.
                        stopSelf()
                    }
                })
            }
        }
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
            // Older versions use the deprecated phone window type.
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // The window spans the full width and wraps its content in height. FLAG_NOT_FOCUSABLE
        // sends key input, including Back, to the app underneath while the buttons still receive
        // touches.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP }
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(layout, params)
        // Set only after addView succeeds, so a failed add leaves nothing for removeOverlay to
        // detach.
        overlayView = layout
    }

    private fun removeOverlay() {
        overlayView?.let {
            try {
                (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it)
            } catch (e: Exception) {
                Log.w(TAG, "移除悬浮窗失败: ${e.message}")
            }
        }
        // Cleared even when removeView throws, so a later command does not try to remove a stale
        // view again.
        overlayView = null
    }

    override fun onDestroy() {
        removeOverlay()
        super.onDestroy()
    }
}
