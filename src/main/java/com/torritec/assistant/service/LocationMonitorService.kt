/*
 * Runs a foreground service that watches a set of location alarms until none remain. Each start or
 * snooze command loads its alarm on an IO coroutine and hands it to ResumeMonitoringCheck.
 * startMonitoring adds the alarm id to the set and starts one location source on the main thread.
 * Fixes come from the AMap client or from LocationManager, which is used if AMap fails or stays
 * silent too long. Each fix goes to a check object on the coroutine scope. processLocation runs
 * under a mutex: it rings alarms once a day inside their radius and reschedules the rest.
 * monitoredAlarmIds and pendingStarts together decide when stopIfIdle ends the service.
 */
package com.torritec.assistant.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.entity.toDomainModel
import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.receiver.LocationMonitorReceiver
import com.torritec.assistant.utils.AlarmScheduler
import com.torritec.assistant.utils.AlarmSoundHelper
import com.torritec.assistant.utils.NotificationHelper
import com.torritec.assistant.utils.TimeChecker
import com.torritec.assistant.worker.AlarmWatchdogWorker
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 位置监控前台服务
 *
 * - ACTION_START_LOCATION_MONITOR：开始监控一个闹钟（精确闹钟、看门狗、保存闹钟时启动）
 * - ACTION_LOCATION_SNOOZE：稍后提醒，延迟一段时间后恢复监控
 *
 * 定位优先用高德定位，不可用时改用系统 LocationManager。每个定位点交给 processLocation：
 * 时间窗口内进入半径即响铃（每天一次）；窗口外或今天已响过则结束今天的监控并调度下一次。
 */
class LocationMonitorService : Service() {

    companion object {
        private const val TAG = "LocationMonitorService"
        const val ACTION_LOCATION_SNOOZE = "com.torritec.assistant.ACTION_LOCATION_SNOOZE"
        /**
         * Both location sources use this interval. At 30 s it sets the AMap timeout to 60 s and
         * the last-known-fix age limit to 120 s.
         */
        private const val LOCATION_INTERVAL_MS = 30_000L
        /** 高德定位在此时间内没有结果（如 Key 无效）时改用系统定位 */
        private const val AMAP_FIX_TIMEOUT_MS = 2 * LOCATION_INTERVAL_MS
        /** 稍后提醒的间隔，与 LocationAlarmReceiver 的降级方案（一分钟后重新监控）一致 */
        private const val SNOOZE_DELAY_MS = 60_000L
        /** Started by name, so the service needs no compile-time link to the ring screen. */
        private const val RING_RECEIVER = "com.torritec.assistant.receiver.AlarmRingReceiver"

        /**
         * 启动前台监控服务；与 LocationMonitorReceiver 的降级方案使用同一 action 与 "alarm_id"
         */
        fun startMonitor(context: Context, alarmId: Long) {
            val intent = Intent(context, LocationMonitorService::class.java).apply {
                action = LocationMonitorReceiver.ACTION_START_MONITOR
                putExtra(LocationMonitorReceiver.EXTRA_ALARM_ID, alarmId)
            }
            // A service started this way must call startForeground quickly, which onStartCommand
            // does before anything else.
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * SupervisorJob keeps one failed check from cancelling the other coroutines. The whole scope
     * is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /** One location is processed at a time, so two fixes cannot ring the same alarm twice. */
    private val processLock = Mutex()
    /**
     * A concurrent set, because commands, location callbacks and processLocation change it from
     * different coroutines. An id leaves the set when its alarm is gone, disabled, outside its
     * window or finished for today.
     */
    private val monitoredAlarmIds = ConcurrentHashMap.newKeySet<Long>()
    /** Starts still loading their alarm; the service stays up until they are done. */
    private val pendingStarts = AtomicInteger()
    /**
     * aMapClient, aMapHasFix and systemListener tell startMonitoring and the timeout whether a
     * location source is already running.
     */
    private var aMapClient: AMapLocationClient? = null
    private var aMapHasFix = false
    /**
     * Runs the AMap timeout on the main looper, where the location requests are also made.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var systemListener: LocationListener? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Android 14 refuses a location foreground service without a location permission.
        try {
            // Runs first on every command so the foreground deadline is met. A failure is only
            // logged, and the command's work continues.
            ServiceCompat.startForeground(
                this, NotificationHelper.MONITOR_NOTIFICATION_ID,
                NotificationHelper.createMonitorNotification(this),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0
            )
        } catch (e: Exception) {
            Log.w(TAG, "前台服务启动失败: ${e.message}")
        }
        // A command without the extra yields alarm id 0.
        val alarmId = intent?.getLongExtra(LocationMonitorReceiver.EXTRA_ALARM_ID, 0L) ?: 0L
        // A snooze waits SNOOZE_DELAY_MS (60 s) before reloading and re-checking the alarm; a
        // start command goes ahead at once.
        val delayMs = if (intent?.action == ACTION_LOCATION_SNOOZE) SNOOZE_DELAY_MS else 0L
        Log.d(TAG, "收到命令 action=${intent?.action}, alarmId=$alarmId")
        // Counted before the coroutine launches. This stops stopIfIdle, called from a concurrent
        // processLocation, from ending the service while an alarm is still loading or waiting out
        // a snooze.
        pendingStarts.incrementAndGet()
        scope.launch {
            try {
                delay(delayMs)
                val alarm = AppDatabase.getDatabase(applicationContext).locationAlarmDao()
                    .getAlarmByIdSync(alarmId)?.toDomainModel()
                // If no alarm row exists, nothing is monitored; the finally block still releases
                // the count and may stop the service.
                if (alarm != null) ResumeMonitoringCheck(this@LocationMonitorService, alarm).run()
            } catch (e: Exception) {
                Log.e(TAG, "启动监控失败: alarmId=$alarmId", e)
            } finally {
                pendingStarts.decrementAndGet()
                // Runs even when loading failed, so a command that monitored nothing does not keep
                // the service alive.
                stopIfIdle()
            }
        }
        // If the process is killed, the system restarts the service with the last intent, so the
        // alarm id is not lost.
        return START_REDELIVER_INTENT
    }

    /**
     * 开始监控一个闹钟，必要时启动定位
     */
    suspend fun startMonitoring(alarmId: Long) {
        // Adding to a set ignores duplicates, so a repeated start for the same alarm monitors it
        // once.
        monitoredAlarmIds.add(alarmId)
        Log.d(TAG, "开始监控闹钟 $alarmId")
        withContext(Dispatchers.Main.immediate) {
            // Checking both fields keeps a second alarm from starting another location source
            // while one already runs.
            if (aMapClient == null && systemListener == null) startLocationUpdates()
        }
    }

    /**
     * 调度看门狗，服务被杀后仍能在时间窗口内重新启动监控
     */
    fun scheduleWatchdog() {
        // Lets monitoring be restarted after the service is killed, inside the alarm's time
        // window.
        AlarmWatchdogWorker.schedule(applicationContext)
    }

    /**
     * 处理一个定位点（高德坐标或系统坐标）
     */
    suspend fun processLocation(lat: Double, lng: Double) = processLock.withLock {
        val dao = AppDatabase.getDatabase(applicationContext).locationAlarmDao()
        // Loops over a copy because the loop body removes ids from the set.
        for (alarmId in monitoredAlarmIds.toList()) {
            val alarm = dao.getAlarmByIdSync(alarmId)?.toDomainModel()
            if (alarm == null || !alarm.isEnabled) {
                monitoredAlarmIds.remove(alarmId)
                continue
            }
            val inWindow = TimeChecker.shouldTriggerAlarm(
                TimeChecker.getCurrentTime(), TimeChecker.getCurrentDayOfWeek(),
                TimeChecker.Time(alarm.startTimeHour, alarm.startTimeMinute),
                TimeChecker.Time(alarm.endTimeHour, alarm.endTimeMinute),
                alarm.triggerMode, alarm.daysOfWeek
            )
            if (!inWindow) {
                // 窗口外：结束监控，按触发模式调度下一次检查
                monitoredAlarmIds.remove(alarmId)
                AlarmScheduler.scheduleExactCheck(
                    applicationContext, alarm.id, alarm.daysOfWeek,
                    alarm.startTimeHour, alarm.startTimeMinute,
                    alarm.endTimeHour, alarm.endTimeMinute, alarm.triggerMode
                )
                continue
            }
            if (!isTriggeredToday(alarm)) {
                val distance = FloatArray(1)
                Location.distanceBetween(lat, lng, alarm.latitude, alarm.longitude, distance)
                Log.d(TAG, "闹钟 $alarmId 距目标 ${distance[0].toInt()} 米，半径 ${alarm.radiusMeters} 米")
                // Outside the radius the alarm stays in the set and is checked again on the next
                // fix.
                if (distance[0] > alarm.radiusMeters) continue
                // The triggered flag and time are stored before ringing. The next fix, even after
                // a restart, then sees isTriggeredToday and does not ring again.
                dao.updateAlarmTriggered(alarm.id, true, System.currentTimeMillis())
                ring(alarm)
            }
            // 今天已响铃：结束今天的监控，调度下一个触发日
            monitoredAlarmIds.remove(alarmId)
            // Reached both right after ringing and when the alarm had already rung today; in the
            // second case nothing rings.
            AlarmScheduler.forceRescheduleForNextDay(
                applicationContext, alarm.id, alarm.daysOfWeek,
                alarm.startTimeHour, alarm.startTimeMinute, alarm.triggerMode
            )
        }
        // Ends the service when this fix has dropped the last alarm and no start is pending.
        stopIfIdle()
    }

    private fun isTriggeredToday(alarm: LocationAlarm): Boolean {
        // With no lastTriggeredAt, the return inside apply makes the whole function return false.
        val last = Calendar.getInstance().apply { timeInMillis = alarm.lastTriggeredAt ?: return false }
        val today = Calendar.getInstance()
        // Compares the year and day of year in the device's default time zone. A ring at 23:50 no
        // longer counts as today after midnight.
        return last.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
            last.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * 响铃：通知、响铃页（经 AlarmRingReceiver）、悬浮窗、铃声
     */
    private fun ring(alarm: LocationAlarm) {
        Log.d(TAG, "到达闹钟 ${alarm.id} 的目标位置，响铃")
        NotificationHelper.showAlarmNotification(applicationContext, alarm)
        // An explicit broadcast addressed by class name, carrying the id, title and address for
        // the ring screen.
        sendBroadcast(
            Intent().setClassName(packageName, RING_RECEIVER)
                .putExtra("alarmId", alarm.id)
                .putExtra("alarm_title", alarm.title)
                .putExtra("alarm_address", alarm.address)
        )
        // Overlay errors are caught so the alarm sound below still plays.
        try {
            AlarmOverlayService.startOverlay(applicationContext, alarm.id, alarm.title)
        } catch (e: Exception) {
            Log.w(TAG, "悬浮窗启动失败: ${e.message}")
        }
        // Does nothing if a sound is already playing, so several alarms ringing at once share one
        // player.
        AlarmSoundHelper.playAlarmSound(applicationContext)
    }

    private fun startLocationUpdates() {
        try {
            // If the AMap client cannot be created or started, the catch below switches to system
            // location.
            aMapClient = AMapLocationClient(applicationContext).apply {
                setLocationOption(AMapLocationClientOption().setInterval(LOCATION_INTERVAL_MS))
                setLocationListener { loc -> onAMapLocation(loc) }
                startLocation()
            }
            Log.d(TAG, "高德定位已启动")
            // If no successful AMap fix has arrived after 60 s, system location is started as
            // well. The AMap client keeps running, so both sources may then feed fixes.
            handler.postDelayed({ if (!aMapHasFix) startSystemLocationUpdates() }, AMAP_FIX_TIMEOUT_MS)
        } catch (e: Exception) {
            Log.w(TAG, "高德定位不可用，改用系统定位: ${e.message}")
            aMapClient = null
            startSystemLocationUpdates()
        }
    }

    private fun onAMapLocation(loc: AMapLocation?) {
        if (loc != null && loc.errorCode == AMapLocation.LOCATION_SUCCESS) {
            aMapHasFix = true
            // Once set, aMapHasFix stays true, so the timeout does not start system location.
            scope.launch { ImmediateLocationCheck(this@LocationMonitorService, loc).run() }
        } else {
            Log.w(TAG, "高德定位失败: ${loc?.errorCode} ${loc?.errorInfo}，改用系统定位")
            // Runs on every failed AMap result, including null. The early return in
            // startSystemLocationUpdates keeps this to one listener.
            startSystemLocationUpdates()
        }
    }

    /**
     * 系统定位：Android 12+ 有融合定位时用它，否则用 GPS 与网络定位；先用最近的已知位置检查一次
     */
    @SuppressLint("MissingPermission")
    private fun startSystemLocationUpdates() {
        // Prevents a second registration when failures and the timeout both ask for system
        // location.
        if (systemListener != null) return
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // The fused provider exists only on Android 12 and later, and is used only when enabled.
        // Otherwise GPS and network are used, whichever of them are enabled.
        val fused = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            manager.isProviderEnabled(LocationManager.FUSED_PROVIDER)
        val providers = if (fused) listOf(LocationManager.FUSED_PROVIDER) else
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { manager.isProviderEnabled(it) }
        // The fused flag is captured here, so every fix from this listener goes to the same kind
        // of check.
        val listener = LocationListener { loc ->
            scope.launch {
                if (fused) FusedLocationCheck(this@LocationMonitorService, loc).run()
                else SystemFallbackLocationCheck(this@LocationMonitorService, loc).run()
            }
        }
        try {
            // A minimum distance of 0 means updates come by time alone, delivered on the main
            // looper. If no provider is enabled, no request is made, but the listener is still
            // stored below.
            providers.forEach { manager.requestLocationUpdates(it, LOCATION_INTERVAL_MS, 0f, listener, Looper.getMainLooper()) }
            // Stored only after the requests return. A SecurityException leaves it null, so a
            // later call tries again.
            systemListener = listener
            Log.d(TAG, "系统定位已启动: $providers")
            // Only a fix from the last few intervals counts, so an old position cannot ring.
            providers.mapNotNull { manager.getLastKnownLocation(it) }
                .filter { System.currentTimeMillis() - it.time < LOCATION_INTERVAL_MS * 4 }
                .maxByOrNull { it.time }
                ?.let { last -> scope.launch { FallbackSingleCheck(this@LocationMonitorService, last.latitude, last.longitude).run() } }
        } catch (e: SecurityException) {
            // Without location permission the service keeps running but receives no system fixes.
            Log.e(TAG, "没有定位权限，无法监控位置", e)
        }
    }

    private fun stopIfIdle() {
        // Both conditions are needed: an empty set alone can occur while a command is still
        // loading its alarm.
        if (monitoredAlarmIds.isEmpty() && pendingStarts.get() == 0) {
            Log.d(TAG, "没有需要监控的闹钟，停止服务")
            stopSelf()
        }
    }

    override fun onDestroy() {
        // Removes the pending AMap timeout so it cannot start system location after the service is
        // gone.
        handler.removeCallbacksAndMessages(null)
        aMapClient?.let {
            it.stopLocation()
            it.onDestroy()
        }
        aMapClient = null
        // Unregisters the one listener from every provider it was registered on.
        systemListener?.let { (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
        systemListener = null
        // Cancels running checks and any snooze still waiting in delay.
        scope.cancel()
        super.onDestroy()
    }
}
