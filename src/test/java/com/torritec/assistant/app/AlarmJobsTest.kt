/*
 * Drives the location-alarm jobs under Robolectric from where they really begin: the launched
 * app's alarm tab, system broadcasts and the watchdog worker. Each step is checked against three
 * records: the Room rows read through the DAO, the exact alarms held by the shadow AlarmManager,
 * and the text and switches Compose shows. Tests that depend on the clock pin it with
 * AlarmRulesTest.nowAt before they insert or schedule anything, and the default time zone is put
 * back after each test. The ring path is replayed by hand: fire the armed alarm, build the monitor
 * service from the intent it started, then feed it a location fix.
 */
package com.torritec.assistant.app

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.amap.api.maps.MapView
import com.torritec.assistant.alarm.AlarmRulesTest
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.entity.LocationAlarmEntity
import com.torritec.assistant.domain.model.TriggerMode
import com.torritec.assistant.presentation.AlarmRingActivity
import com.torritec.assistant.receiver.AlarmRingReceiver
import com.torritec.assistant.service.AlarmOverlayService
import com.torritec.assistant.service.LocationMonitorService
import com.torritec.assistant.utils.AlarmScheduler
import com.torritec.assistant.utils.AlarmSoundHelper
import com.torritec.assistant.worker.AlarmWatchdogWorker
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The location-alarm jobs J15-J20 from their real starts: the alarm tab, the system's broadcasts, the worker. */
@RunWith(RobolectricTestRunner::class)
class AlarmJobsTest {
    /**
     * AppRule clears the preferences, the user store and the database before every test, so alarm
     * ids and lists start from nothing; it also closes every scenario launched through it
     * afterwards.
     */
    @get:Rule val appRule = AppRule()
    /**
     * An empty rule hosts no activity of its own; it attaches to whatever the scenario launches,
     * which is why openAlarmTab goes through appRule.launch.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = appRule.app
    /**
     * A getter, so every access asks AppDatabase.getDatabase again instead of keeping a DAO from
     * construction time.
     */
    private val dao get() = AppDatabase.getDatabase(app).locationAlarmDao()
    /**
     * Shadow of the app's AlarmManager: armed() reads its scheduledAlarms, and fireAlarm delivers
     * an alarm's PendingIntent as the system would.
     */
    private val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Captured when JUnit creates the instance, which happens before the test body can move the
     * clock or the zone; restore() sets it back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun host() {
        // Each test starts as a returning user: the agreement is accepted, fine location and
        // notifications are granted, and overlays are allowed.
        appRule.agreedWithPermissions()
        // Makes canScheduleExactAlarms answer true for the app; the checks on armed() in j15 to
        // j19 depend on exact alarms being set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Robolectric's player knows no media; the alarm sound is the system's default ringtone.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        // Stopping it here keeps a ring from j17 or j18 from reaching the next test's isPlaying
        // checks.
        AlarmSoundHelper.stopAlarmSound()  // a process-wide player, kept across tests
    }

    /**
     * Inserts one alarm at fixed coordinates (39.9, 116.4) with a 500 m radius and a window from
     * start:00 to end:59, and returns the id insertAlarm gives back. With the defaults, the window
     * covers the whole day, 00:00 to 23:59, in DAILY mode. A non-null triggeredAt marks the row
     * triggered at that time; null leaves it untriggered with no last trigger. The address is the
     * title plus a suffix, and ringScreen looks for that address on screen.
     */
    private fun alarm(
        title: String, start: Int = 0, end: Int = 23, mode: TriggerMode = TriggerMode.DAILY, days: String = "",
        enabled: Boolean = true, triggeredAt: Long? = null
    ) = runBlocking {
        dao.insertAlarm(
            LocationAlarmEntity(
                title = title, latitude = 39.9, longitude = 116.4, address = "$title 站", radiusMeters = 500,
                startTimeHour = start, startTimeMinute = 0, endTimeHour = end, endTimeMinute = 59,
                daysOfWeek = days, triggerMode = mode.name, isEnabled = enabled,
                isTriggered = triggeredAt != null, lastTriggeredAt = triggeredAt
            )
        )
    }

    /**
     * stored(id) requires exactly one row with that id and throws if none is left, so deletion is
     * checked through stored() instead.
     */
    private fun stored() = runBlocking { dao.getAllAlarmsSync() }
    private fun stored(id: Long) = stored().single { it.id == id }

    /** Background work (Room, IO coroutines) hands its results to the main looper, run here while waiting. */
    private fun <T : Any> await(read: () -> T?): T {
        var value: T? = null
        // Polls for up to 10 s, and each poll drains the main looper before reading. A poll counts
        // only when the result is neither null nor false, so read can be a Boolean condition or an
        // object to wait for. For a Boolean, the value returned is therefore always true.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            value = read()
            value != null && value != false
        }
        // waitUntil throws on timeout, so reaching this line means the last read passed the check.
        return value!!
    }

    /**
     * Counting the matches never throws on zero nodes, unlike onNodeWithText, so this can be
     * polled before the text exists.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Looks for any toggleable node in the given state; j15 has a single alarm, so this reads that
     * alarm's switch.
     */
    private fun shownAs(state: SemanticsMatcher) = compose.onAllNodes(isToggleable() and state).fetchSemanticsNodes().isNotEmpty()

    /** Alarm id -> trigger time of every armed exact check. */
    private fun armed() = alarmManager.scheduledAlarms.associate {
        // The alarm_id extra comes from the intent saved in each PendingIntent, with 0 when it is
        // absent. associate keeps the last entry for a repeated id, so two checks armed for one
        // alarm show up as one.
        shadowOf(it.operation).savedIntent.getLongExtra("alarm_id", 0) to it.triggerAtMs
    }

    /** Local midnight [days] from today, plus [hour] hours. */
    private fun dayAt(days: Int, hour: Int) = Calendar.getInstance().apply {
        // Uses the default calendar, so it follows the clock nowAt set and the current zone. For
        // example, with now at Saturday 10:00, dayAt(1, 7) is Sunday 07:00 and dayAt(4, 8) is
        // Wednesday 08:00.
        add(Calendar.DATE, days)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Launches through the rule so the scenario is closed after the test. It waits up to 15 s for
     * the bottom bar's tab, then opens it and waits for the alarm screen; the scenario is returned
     * for tests that need the activity.
     */
    private fun openAlarmTab() = appRule.launch().also {
        compose.waitUntil(15_000) { shown("闹钟") }
        compose.onNodeWithText("闹钟").performClick()
        compose.waitUntil(10_000) { shown("位置闹钟") }
        compose.waitForIdle()
    }

    @Test
    fun j15_alarmListToggleResetBatteryGuideDelete() {
        // The alarm starts triggered, so the list shows the triggered badge, and it is armed for
        // the whole day, so the first toggle has an exact alarm to cancel.
        val id = alarm("到站", triggeredAt = System.currentTimeMillis())
        AlarmScheduler.scheduleExactCheck(app, id, emptyList(), 0, 0, 23, 59, TriggerMode.DAILY)
        openAlarmTab()
        await { shown("已触发") }

        compose.onNodeWithContentDescription("使用说明").performClick()
        await { shown("位置闹钟使用说明") }
        compose.onNodeWithText("我知道了").performClick()

        // Turning the switch off must both clear isEnabled in the row and cancel the armed check.
        compose.onNode(isToggleable()).performClick()
        // The switch passes the alarm it shows, so the next tap waits until the list shows it off.
        await { !stored(id).isEnabled && armed().isEmpty() && shownAs(isOff()) }
        compose.onNode(isToggleable()).performClick()
        // Turning it back on re-arms exactly one check, for this id.
        await { stored(id).isEnabled && armed().keys == setOf(id) && shownAs(isOn()) }
        // Reset clears both the triggered flag in the row and the badge on screen.
        compose.onNodeWithText("重置").performClick()
        await { !stored(id).isTriggered && !shown("已触发") }

        // Coming back to the list with an alarm waiting, the app asks for the background settings.
        compose.onNodeWithText("添加闹钟").performClick()
        compose.onNodeWithContentDescription("返回").performClick()
        // The guide is a framework AlertDialog, not Compose, so it is read through
        // ShadowAlertDialog; await polls until one exists.
        val guide = await { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals("后台运行优化", shadowOf(guide).title)
        // startedActivities drains every started intent, and only the last one is expected to open
        // the app's details settings.
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, await { startedActivities().lastOrNull() }.action)

        // Deleting the only alarm empties the table, shows the empty state and leaves no exact
        // alarm armed.
        compose.onNodeWithContentDescription("删除闹钟").performClick()
        await { stored().isEmpty() && shown("还没有位置闹钟") }
        assertTrue(armed().isEmpty())
    }

    @Test
    fun j16_addOnTheMapThenEditKeepsTheId() {
        val main = openAlarmTab()
        compose.onAllNodesWithText("添加闹钟").onLast().performClick()  // the floating bar's
        await { shown("添加位置闹钟") }
        compose.onNodeWithText("闹钟名称").performTextInput("公司")
        // Saving before a place is picked opens the map instead.
        compose.onNodeWithText("保存闹钟").performClick()
        await { shown("点击地图选择位置") }
        // Nothing is written while no place has been chosen.
        assertTrue(stored().isEmpty())

        lateinit var map: MapView
        // The MapView is an Android view inside the Compose tree, so it is found by walking the
        // decor view. Polling goes on until layout has given it a width, because tapCenter taps at
        // half its size.
        await { main.onActivity { map = find(it.window.decorView)!! }; map.width > 0 }
        tapCenter(map)
        // These coordinates are what a tap at the map's centre yields.
        await { shown("已选择 (39.9042, 116.4074)") }
        compose.onNodeWithText("确认位置").performScrollTo().performClick()
        // Radius 500 m. The end time shows 09:00 and is raised by one hour in its picker, so the
        // row stores end hour 10.
        compose.onNodeWithText("500米").performScrollTo().performClick()
        compose.onNodeWithText("结束 09:00").performScrollTo().performClick()
        compose.onNodeWithContentDescription("增加小时").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("工作日").performScrollTo().performClick()
        compose.onNodeWithText("保存闹钟").performClick()
        await { shown("公司") && !shown("保存闹钟") }

        // Start hour 8 is not set by any tap in this test, so it comes from the form itself.
        val saved = stored().single()
        assertEquals(listOf(39.9042, 116.4074), listOf(saved.latitude, saved.longitude))
        assertEquals(listOf<Any>("公司", 500, 8, 10, "WORKDAY"),
            listOf(saved.title, saved.radiusMeters, saved.startTimeHour, saved.endTimeHour, saved.triggerMode))
        // Saving arms one exact check for the new id and starts LocationMonitorService with that
        // id as its extra.
        assertEquals(setOf(saved.id), armed().keys)
        val monitor = shadowOf(app).nextStartedService
        assertEquals(LocationMonitorService::class.java.name, monitor.component!!.className)
        assertEquals(saved.id, monitor.getLongExtra("alarm_id", 0))

        // Editing must update the row in place: after switching to daily mode and saving, there is
        // still one row with the same id.
        compose.onNodeWithText("公司").performClick()
        await { shown("编辑位置闹钟") && shown("结束 10:00") }
        compose.onNodeWithText("每天").performScrollTo().performClick()
        compose.onNodeWithText("保存闹钟").performClick()
        await { !shown("保存闹钟") && stored().single().triggerMode == "DAILY" }
        assertEquals(saved.id, stored().single().id)
    }

    /** The map stand-in picks the point under a tap; its centre is the camera's default target. */
    private fun tapCenter(map: MapView) {
        // Both events share one time and one position, so DOWN and UP form a single tap at the
        // view's centre with no movement between them.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(t, t, action, (map.width / 2).toFloat(), (map.height / 2).toFloat(), 0)
            // Dispatched straight to the view, not through the window; recycle hands each obtained
            // event back.
            map.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * Depth-first, so it returns the first MapView found in child order, or null if there is none.
     */
    private fun find(view: View): MapView? = when (view) {
        is MapView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun j17_exactAlarmRingsInsideTheRadiusOncePerDay() {
        // Wednesday 12:00 falls inside the whole-day window, and dayAt(1, 0) below becomes
        // Thursday 00:00.
        AlarmRulesTest.nowAt(Calendar.WEDNESDAY, 12, 0)
        val id = alarm("到站")
        AlarmScheduler.scheduleExactCheck(app, id, emptyList(), 0, 0, 23, 59, TriggerMode.DAILY)

        val first = monitorAfterTheExactAlarm()
        fixInside()
        // A fix about 45 m from the target, inside the 500 m radius, marks the row triggered.
        await { stored(id).isTriggered }
        // The ring is checked through four effects: the ring activity carrying the alarm id, a
        // notification whose id is the alarm id plus 50000 (alarm 1 gives 50001), the overlay
        // service, and the sound.
        val ring = await { startedActivities().firstOrNull() }
        assertEquals(AlarmRingActivity::class.java.name, ring.component!!.className)
        assertEquals(id, ring.getLongExtra("alarmId", 0))
        val notification = await { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id.toInt() + 50000) }
        await { startedServices().any { it.component?.className == AlarmOverlayService::class.java.name } }
        await { AlarmSoundHelper.isPlaying() }
        // Today's monitoring is over: the service stops and the next check is tomorrow at the window's start.
        await { shadowOf(first.get()).isStoppedBySelf }
        // Runs the first service's destroy before a second one is built for the next check.
        first.destroy()
        assertEquals(mapOf(id to dayAt(1, 0)), armed())

        // Stopped for today from the notification, then checked again the same day: a fix inside rings no more.
        notification.actions.single { it.title == "今日不再提醒" }.actionIntent.send()
        await { !stored(id).isTriggered && !AlarmSoundHelper.isPlaying() }
        val second = monitorAfterTheExactAlarm()
        fixInside()
        await { shadowOf(second.get()).isStoppedBySelf }
        // Only the first fix reached AlarmRingReceiver; the second fix on the same day adds no
        // broadcast, so the count stays 1.
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.component?.className == AlarmRingReceiver::class.java.name })
    }

    /** The armed exact alarm fires; LocationMonitorReceiver starts the service, run here as the system would. */
    private fun monitorAfterTheExactAlarm(): ServiceController<LocationMonitorService> {
        // Fires the earliest armed alarm, then waits until its delivery has started the monitor
        // service.
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm()!!)
        val start = await { startedServices().firstOrNull { it.component?.className == LocationMonitorService::class.java.name } }
        // The service is built from the very intent that was started, so its extras reach
        // onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(LocationMonitorService::class.java, start).create().startCommand(0, 1)
    }

    /** AMap gives no fix here, so after its timeout the service turns to LocationManager: a fix 45 m from the target. */
    private fun fixInside() {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        // Each poll moves the main looper a minute ahead, so that delayed work comes due. Polling
        // stops once the service has a location request on the fused or the GPS provider.
        val provider = await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            listOf(LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER)
                .firstOrNull { manager.getLocationRequests(it).isNotEmpty() }
        }
        // The fix goes to whichever provider the service asked, 0.0004 degrees north of the
        // target.
        manager.simulateLocation(Location(provider).apply { latitude = 39.9004; longitude = 116.4 })
    }

    /**
     * Each call removes the intents it returns from Robolectric's queue, so a second call sees
     * only intents started after the first.
     */
    private fun startedActivities() = generateSequence { shadowOf(app).nextStartedActivity }.toList()
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()

    @Test
    fun j18_ringScreenSnoozeThenStopForToday() {
        AlarmRulesTest.nowAt(Calendar.WEDNESDAY, 12, 0)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val triggeredAt = System.currentTimeMillis()
        val id = alarm("到站", triggeredAt = triggeredAt)

        // Snooze clears both the triggered flag and lastTriggeredAt, and sends the monitor the
        // snooze action for this id.
        ringScreen(id, "稍后提醒")
        await { !stored(id).isTriggered }
        assertNull(stored(id).lastTriggeredAt)
        val snooze = await { startedServices().firstOrNull { it.action == LocationMonitorService.ACTION_LOCATION_SNOOZE } }
        assertEquals(id, snooze.getLongExtra("alarm_id", 0))

        // Marks the row triggered again at the same time, to set up the second ring.
        runBlocking { dao.updateAlarmTriggered(id, true, triggeredAt) }
        ringScreen(id, "停止闹钟")
        await { !stored(id).isTriggered }
        // Stopped for today: today's trigger stays, and the next check is tomorrow.
        assertEquals(triggeredAt, stored(id).lastTriggeredAt)
        // await waits until a check is armed, and it must be tomorrow at the window's start,
        // midnight.
        assertEquals(mapOf(id to dayAt(1, 0)), await { armed().takeIf { it.isNotEmpty() } })
        assertFalse(AlarmSoundHelper.isPlaying())
    }

    /** The ring screen as AlarmRingReceiver starts it for the monitor's broadcast, closed with [button]. */
    private fun ringScreen(id: Long, button: String) {
        // Drains earlier intents so that single() below sees only the ring activity the receiver
        // starts.
        startedActivities()
        // Called directly, with the alarm id and title the monitor's broadcast would carry.
        AlarmRingReceiver().onReceive(app, Intent().putExtra("alarmId", id).putExtra("alarm_title", "到站"))
        // use closes the scenario when the block ends, even if an await fails.
        ActivityScenario.launch<AlarmRingActivity>(startedActivities().single()).use { scenario ->
            lateinit var screen: AlarmRingActivity
            scenario.onActivity { screen = it }
            // Both the title and the address built by alarm() must show.
            await { shown("到站") && shown("到站 站") }
            // Paused, the clock stops; back in front, it shows the time again.
            scenario.moveToState(Lifecycle.State.STARTED)
            AlarmRulesTest.nowAt(Calendar.WEDNESDAY, 12, 5)
            scenario.moveToState(Lifecycle.State.RESUMED)
            await { shown("12:05") }
            compose.onNodeWithText(button).performClick()
            await { screen.isFinishing }
        }
    }

    @Test
    fun j19_bootReArmsEnabledAlarmsEachByItsMode() {
        // At Saturday 10:00, today's daily 07:00 window and the weekly 08:00 window have both
        // passed.
        AlarmRulesTest.nowAt(Calendar.SATURDAY, 10, 0)
        val daily = alarm("每天", start = 7, end = 7)
        val weekly = alarm("周三", start = 8, end = 8, mode = TriggerMode.WEEKLY, days = "3")
        alarm("停用", start = 9, end = 9, enabled = false)

        // The boot broadcast reaches the manifest's receivers; the disabled row is there to check
        // that it is skipped.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        await { armed().size == 2 }
        // After two checks appear, a short pause lets any further arming show up, so a third alarm
        // would break the map comparison below.
        Thread.sleep(200)
        // Sunday for the daily one, Wednesday for the weekly one; the disabled one stays off.
        assertEquals(mapOf(daily to dayAt(1, 7), weekly to dayAt(4, 8)), armed())
    }

    @Test
    fun j20_watchdogRestartsMonitoringOnlyInsideTheWindow() {
        // At Wednesday 12:00, the 14:00 to 15:59 window has not begun, so the worker succeeds
        // without starting any service.
        AlarmRulesTest.nowAt(Calendar.WEDNESDAY, 12, 0)
        alarm("下午", start = 14, end = 15)
        assertEquals(ListenableWorker.Result.success(), watchdog())
        assertNull(shadowOf(app).peekNextStartedService())

        // The 11:00 to 12:59 window contains noon, so the watchdog starts monitoring for this
        // alarm only.
        val inside = alarm("中午", start = 11, end = 12)
        watchdog()
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationMonitorService::class.java.name, started.component!!.className)
        assertEquals(inside, started.getLongExtra("alarm_id", 0))
    }

    /**
     * Runs doWork directly on the test thread, with no scheduling through WorkManager.
     */
    private fun watchdog() = runBlocking { TestListenableWorkerBuilder<AlarmWatchdogWorker>(app).build().doWork() }
}
