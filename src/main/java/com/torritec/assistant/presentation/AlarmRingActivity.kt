/*
 * Full-screen alarm that wakes the device, shows over the lock screen, plays the alarm sound and
 * closes on a user action or a broadcast. onCreate sets up the window, registers stopReceiver for
 * the two stop actions, starts loading data in AlarmRingViewModel and shows AlarmRingScreen.
 * onResume restarts the sound if it is not playing and runs the clock until onPause. Stop and
 * snooze both silence the sound and the overlay, broadcast their action with the alarm id inside
 * this package, and finish.
 */
package com.torritec.assistant.presentation

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torritec.assistant.service.AlarmOverlayService
import com.torritec.assistant.utils.AlarmSoundHelper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AlarmRingActivity : Hilt_AlarmRingActivity() {

    /**
     * The view model is scoped to this activity, so its state flows survive configuration changes.
     */
    private val viewModel: AlarmRingViewModel by viewModels()

    // 💡 使用标准的 BroadcastReceiver 拦截关闭事件
    private val stopReceiver = object : BroadcastReceiver() {
        // Both registered actions get the same teardown, whichever component sent them, including
        // this screen's own buttons.
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("AlarmRingActivity", "收到关闭广播: ${intent?.action}")
            AlarmSoundHelper.stopAlarmSound()
            AlarmOverlayService.stopOverlay(this@AlarmRingActivity)
            finish()
        }
    }
    /**
     * Ensures onDestroy unregisters only a receiver that was registered, and only once.
     */
    private var stopReceiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Draws edge to edge and hides the status bar, which a swipe shows briefly.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.statusBars())
        }

        // API 27 and above use the activity methods. Older versions set the equivalent window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(KeyguardManager::class.java)
            // A null callback means the result of the keyguard dismissal is not observed.
            keyguardManager?.requestDismissKeyguard(this, null)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }

        val filter = IntentFilter("com.torritec.assistant.ACTION_STOP_ALARM_PERMANENTLY").apply {
            addAction("com.torritec.assistant.ACTION_STOP_ALARM")
        }
        // RECEIVER_NOT_EXPORTED, available from API 33, limits the receiver to broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(stopReceiver, filter)
        }
        stopReceiverRegistered = true

        // The id defaults to 0 when the extra is missing, and the title falls back to a fixed
        // default.
        val alarmId = intent.getLongExtra("alarmId", 0L)
        val alarmTitle = intent.getStringExtra("alarm_title") ?: "位置闹钟"
        val alarmAddress = intent.getStringExtra("alarm_address")

        // Loading starts before setContent, so the collected flows can fill in while the screen
        // composes.
        viewModel.loadAlarmInfo(alarmId)
        viewModel.loadDisplayInfo()

        setContent {
            val currentAlarm by viewModel.alarmInfo.collectAsState()
            val savedDisplayInfo by viewModel.displayInfo.collectAsState()
            val currentTime by viewModel.currentTime.collectAsState()

            AlarmRingScreen(
                alarm = currentAlarm,
                alarmTitle = alarmTitle,
                alarmAddress = alarmAddress,
                displayInfo = savedDisplayInfo,
                currentTime = currentTime,
                onStopPermanently = {
                    AlarmSoundHelper.stopAlarmSound()
                    AlarmOverlayService.stopOverlay(this@AlarmRingActivity)
                    val intentStop = Intent("com.torritec.assistant.ACTION_STOP_ALARM_PERMANENTLY").apply {
                        // setPackage keeps the broadcast inside this app. The alarm id tells
                        // receivers which alarm to stop.
                        setPackage(packageName)
                        putExtra("alarmId", alarmId)
                    }
                    sendBroadcast(intentStop)
                    finish()
                },
                onSnooze = {
                    AlarmSoundHelper.stopAlarmSound()
                    AlarmOverlayService.stopOverlay(this@AlarmRingActivity)
                    val intentSnooze = Intent("com.torritec.assistant.ACTION_STOP_ALARM").apply {
                        // Snooze sends ACTION_STOP_ALARM instead of the permanent action, and
                        // stopReceiver's filter matches it too.
                        setPackage(packageName)
                        putExtra("alarmId", alarmId)
                    }
                    sendBroadcast(intentSnooze)
                    finish()
                }
            )
        }

        // 💡 使用全局单例播音机
        AlarmSoundHelper.playAlarmSound(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("AlarmRingActivity", "onNewIntent: 复用已有实例")
        // getIntent now returns the new intent, but the extras read in onCreate are not read again
        // here.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // 💡 每次回到前台，若没响起则激活单例播音机
        if (!AlarmSoundHelper.isPlaying()) {
            // Skipped when the sound is already playing, so the start in onCreate is not repeated
            // on the first resume.
            AlarmSoundHelper.playAlarmSound(this)
        }
        // The clock runs while the screen is in front; onPause stops it.
        viewModel.startClock()
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopClock()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (stopReceiverRegistered) {
            try { unregisterReceiver(stopReceiver) } catch (_: Exception) {}
            // Reset so a second call cannot unregister the receiver again.
            stopReceiverRegistered = false
        }
    }
}
