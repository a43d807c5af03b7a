/*
 * Builds and posts the app's notifications on three channels: paper generation progress and
 * results, location alarms, and the location monitor. Every public builder first creates the
 * channels, so callers need no setup order. Generation progress shares its id with the worker's
 * foreground notification; the result replaces it under its own id. Alarm notifications are keyed
 * by alarm id, and the monitor notification id is public for the foreground service.
 */
package com.torritec.assistant.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import com.torritec.assistant.R
import com.torritec.assistant.domain.model.LocationAlarm

/**
 * 通知工具类：试卷生成的进度/结果通知、位置闹钟通知与位置监控的前台通知
 */
object NotificationHelper {

    /**
     * Channel ids are how the system identifies a channel, so renaming one creates a new channel
     * and drops the user's settings for the old one.
     */
    private const val CHANNEL_GENERATION = "paper_generation"
    private const val CHANNEL_ALARM = "location_alarm"
    private const val CHANNEL_MONITOR = "location_monitor"

    /** Same id as GeneratePaperWorker.NOTIFICATION_ID, so progress updates replace its foreground notification. */
    private const val GENERATION_NOTIFICATION_ID = 2001
    private const val GENERATION_RESULT_NOTIFICATION_ID = 2002
    /** 位置闹钟通知 id = alarmId + 50000，LocationAlarmReceiver 按同一规则取消 */
    private const val ALARM_NOTIFICATION_OFFSET = 50000
    /**
     * Public so LocationMonitorService can pass it to startForeground.
     */
    const val MONITOR_NOTIFICATION_ID = 3001

    /** Started by name, so this helper needs no compile-time link to the presentation layer. */
    private const val RING_ACTIVITY = "com.torritec.assistant.presentation.AlarmRingActivity"

    private fun ensureChannels(context: Context) {
        // Channels exist only from Android 8; earlier versions take the builder's channel id and
        // ignore it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannels(
            listOf(
                NotificationChannel(CHANNEL_GENERATION, "试卷生成", NotificationManager.IMPORTANCE_LOW),
                NotificationChannel(CHANNEL_ALARM, "位置闹钟", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel(CHANNEL_MONITOR, "位置监控", NotificationManager.IMPORTANCE_LOW)
            )
        )
    }

    private fun notify(context: Context, id: Int, notification: Notification) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, notification)
    }

    /**
     * Returns null when the package has no launcher activity; the notification then opens nothing
     * when tapped.
     */
    private fun launchAppIntent(context: Context): PendingIntent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // Request code 0 with UPDATE_CURRENT means every notification shares one PendingIntent
            // for opening the app.
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

    /**
     * 试卷生成中的通知；progress 为 0 时显示不确定进度
     */
    fun createGenerationNotification(context: Context, progress: Int = 0): Notification {
        ensureChannels(context)
        // With progress 0 the bar is indeterminate; 40 shows a bar 40% full out of 100.
        // setOnlyAlertOnce keeps repeated updates from sounding again.
        return NotificationCompat.Builder(context, CHANNEL_GENERATION)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("正在生成试卷")
            .setContentText("AI 正在出题，请稍候…")
            .setProgress(100, progress, progress == 0)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(launchAppIntent(context))
            .build()
    }

    /**
     * 试卷生成 Worker 的前台信息
     */
    fun createGenerationForegroundInfo(context: Context): ForegroundInfo {
        val notification = createGenerationNotification(context)
        // Android 10 and later need the data-sync foreground service type declared with the
        // foreground info.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(GENERATION_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(GENERATION_NOTIFICATION_ID, notification)
        }
    }

    /**
     * 更新生成进度（0-100）
     */
    fun updateProgressNotification(context: Context, progress: Int) {
        // Posting under the foreground id replaces the worker's notification instead of adding a
        // second one.
        notify(context, GENERATION_NOTIFICATION_ID, createGenerationNotification(context, progress))
    }

    fun showSuccessNotification(context: Context, title: String) {
        showGenerationResult(context, "试卷生成成功", "《$title》已生成，可在试卷列表中查看")
    }

    fun showFailureNotification(context: Context) {
        showGenerationResult(context, "试卷生成失败", "生成未能完成，请稍后重试")
    }

    private fun showGenerationResult(context: Context, title: String, text: String) {
        ensureChannels(context)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(GENERATION_NOTIFICATION_ID)
        // Results use their own id and auto-cancel, so a success or failure notice stays until
        // tapped even after the worker's notification is gone.
        notify(
            context, GENERATION_RESULT_NOTIFICATION_ID,
            NotificationCompat.Builder(context, CHANNEL_GENERATION)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(launchAppIntent(context))
                .build()
        )
    }

    /**
     * 位置监控前台服务的通知
     */
    fun createMonitorNotification(context: Context): Notification {
        ensureChannels(context)
        // Low importance, so the ongoing notification does not alert each time the service posts
        // it.
        return NotificationCompat.Builder(context, CHANNEL_MONITOR)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("位置闹钟监控中")
            .setContentText("正在检测是否到达目标位置")
            .setOngoing(true)
            .setContentIntent(launchAppIntent(context))
            .build()
    }

    /**
     * 到达目标位置的闹钟通知：全屏打开响铃页，附「稍后提醒」「今日不再提醒」两个操作
     */
    fun showAlarmNotification(context: Context, alarm: LocationAlarm) {
        ensureChannels(context)
        // The ring activity is addressed by name and needs NEW_TASK because it is started from a
        // notification, outside any task.
        val ringIntent = Intent().setClassName(context.packageName, RING_ACTIVITY)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("alarmId", alarm.id)
            .putExtra("alarm_title", alarm.title)
            .putExtra("alarm_address", alarm.address)
        // The alarm id is the request code, so two alarms do not overwrite each other's extras.
        // The two action PendingIntents also use that code but differ in action, so they stay
        // separate too.
        val ringPending = PendingIntent.getActivity(
            context, alarm.id.toInt(), ringIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Sent to the package, so both LocationAlarmReceiver and an open ring screen receive it.
        fun action(action: String) = PendingIntent.getBroadcast(
            context, alarm.id.toInt(),
            Intent(action).setPackage(context.packageName).putExtra("alarmId", alarm.id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The id is the alarm id plus 50000; alarm 7 posts as 50007. The full-screen intent on the
        // alarm category can open the ring screen over the lock screen, and ongoing keeps the
        // notification from being swiped away.
        notify(
            context, alarm.id.toInt() + ALARM_NOTIFICATION_OFFSET,
            NotificationCompat.Builder(context, CHANNEL_ALARM)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(alarm.title)
                .setContentText(alarm.address ?: "已到达指定位置")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setOngoing(true)
                .setContentIntent(ringPending)
                .setFullScreenIntent(ringPending, true)
                .addAction(0, "稍后提醒", action("com.torritec.assistant.ACTION_STOP_ALARM"))
                .addAction(0, "今日不再提醒", action("com.torritec.assistant.ACTION_STOP_ALARM_PERMANENTLY"))
                .build()
        )
    }
}
