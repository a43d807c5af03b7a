/*
 * Checks whether battery optimization, exact alarms and overlay drawing are allowed, and opens the
 * matching system settings pages. The checks return true on versions older than the one that
 * introduced each restriction. The request functions let activity-start errors reach the caller,
 * while the settings openers catch them and fall back to the app details page.
 * showOptimizationDialogIfNeeded connects the checks to that page for an Activity.
 */
package com.torritec.assistant.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

/**
 * 后台保活相关的权限检查与系统设置跳转：电池优化、精确闹钟、悬浮窗、vivo 自启动
 */
object BatteryOptimizationHelper {

    /**
     * 是否为 vivo 设备
     */
    fun isVivoDevice(): Boolean =
        Build.MANUFACTURER.equals("vivo", ignoreCase = true) || Build.BRAND.equals("vivo", ignoreCase = true)

    /**
     * 是否已允许悬浮窗（Android 6 以下无需授权）
     */
    fun canDrawOverlays(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /**
     * 是否已忽略电池优化
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // Before Android 6 there is no Doze or battery optimization, so the app counts as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * 是否可以设置精确闹钟（Android 12 以下无需授权）
     */
    fun canScheduleExactAlarms(context: Context): Boolean {
        // Exact-alarm permission exists only from Android 12; earlier versions allow exact alarms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }

    /**
     * 请求忽略电池优化；启动失败时异常交给调用方处理
     */
    fun requestBatteryOptimizationExemption(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        // NEW_TASK lets this start from a non-Activity context; on failure the exception reaches
        // the caller.
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * 请求精确闹钟权限（Android 12+）
     */
    fun requestExactAlarmPermission(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * 打开应用详情页，用户可在「电池」或「权限」中调整
     */
    fun openBatteryOptimizationSettings(context: Context) {
        try {
            context.startActivity(appDetailsIntent(context))
        } catch (e: Exception) {
            // Failures are only printed, so the caller carries on when no settings screen can
            // open.
            e.printStackTrace()
        }
    }

    /**
     * 打开 vivo 自启动管理页，打不开时退回应用详情页
     */
    fun openVivoAutoStartSettings(context: Context) {
        // An explicit component on one manufacturer's permission manager. Where that activity is
        // missing, startActivity throws and the app details page opens instead.
        val intent = Intent().setComponent(
            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            openBatteryOptimizationSettings(context)
        }
    }

    /**
     * 电池优化未关闭或精确闹钟未授权时弹出引导对话框（需要 Activity 上下文）
     */
    fun showOptimizationDialogIfNeeded(context: Context) {
        // A dialog needs a live Activity window, so any other context or a finishing Activity
        // shows nothing.
        if (context !is Activity || context.isFinishing) return
        // The dialog appears if either battery optimization is still active or exact alarms are
        // not allowed.
        if (isIgnoringBatteryOptimizations(context) && canScheduleExactAlarms(context)) return
        AlertDialog.Builder(context)
            .setTitle("后台运行优化")
            .setMessage("为确保位置闹钟能在后台正常运行，请允许后台运行/关闭电池优化，并允许设置精确闹钟。")
            .setPositiveButton("去设置") { _, _ -> openBatteryOptimizationSettings(context) }
            .setNegativeButton("暂不设置", null)
            .show()
    }

    /**
     * The app's own settings page, addressed with a "package" URI built from the package name.
     */
    private fun appDetailsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
