/*
 * Tests the location alarm list and add/edit screens under Robolectric against a real Room
 * database and Robolectric's shadow AlarmManager. Each test renders a screen in a
 * Robolectric-built activity and drives it with Compose test actions. Because view-model work
 * finishes asynchronously, each test then polls Room, the scheduled alarms and the UI through
 * await. The Room singleton is shared by the screens and the dao field, and tearDown closes and
 * clears it so the next test builds a fresh one.
 */
package com.torritec.assistant.alarm

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.database.sqlite.SQLiteFullException
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isToggleable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.entity.LocationAlarmEntity
import com.torritec.assistant.data.repository.LocationAlarmRepositoryImpl
import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.model.TriggerMode
import com.torritec.assistant.domain.repository.LocationAlarmRepository
import com.torritec.assistant.presentation.screens.AddLocationAlarmScreen
import com.torritec.assistant.presentation.screens.LocationAlarmScreen
import com.torritec.assistant.presentation.screens.LocationAlarmViewModel
import com.torritec.assistant.service.LocationMonitorService
import com.torritec.assistant.utils.AlarmScheduler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSettings

/** J15 and J16 through the screens, their view model, Room and AlarmScheduler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationAlarmScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Taken when the test instance is built, so it belongs to the database that tearDown later
     * closes.
     */
    private val dao = AppDatabase.getDatabase(app).locationAlarmDao()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    @After
    fun tearDown() {
        AppDatabase.getDatabase(app).close()
        // Nulls the singleton field so the next getDatabase builds a new database instead of
        // returning this closed one.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** The app's manifest has no bare ComponentActivity, so the screen gets one built by Robolectric. */
    private fun show(content: @Composable () -> Unit) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)

    /** View-model coroutines resume on the main looper, which Robolectric runs only when idled. */
    private fun await(done: () -> Boolean) = compose.waitUntil(5_000) {
        // Runs the queued main-looper tasks before each check; waitUntil keeps polling and fails
        // after 5000 ms.
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    private fun viewModel() = LocationAlarmViewModel(LocationAlarmRepositoryImpl(dao), app)

    /**
     * Returns the id Room assigns, which the tests pass to the scheduler and compare with the id
     * the screen reports. The row covers 00:00 to 23:59, has no weekdays and starts triggered, so
     * the reset button has a state to clear.
     */
    private fun insertDaily(title: String) = runBlocking {
        dao.insertAlarm(
            LocationAlarmEntity(
                title = title, latitude = 39.9, longitude = 116.4, radiusMeters = 500,
                startTimeHour = 0, startTimeMinute = 0, endTimeHour = 23, endTimeMinute = 59,
                daysOfWeek = "", triggerMode = "DAILY", isTriggered = true, lastTriggeredAt = 1L
            )
        )
    }

    /**
     * Reads Room synchronously so each await poll sees the latest state.
     */
    private fun stored() = runBlocking { dao.getAllAlarmsSync() }

    @Test
    fun listTogglesOffAndOnThroughTheSchedulerAndOpensTheAlarmById() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val id = insertDaily("到站")
        // Arms a check directly, so toggling the alarm off has one scheduled alarm to cancel.
        AlarmScheduler.scheduleExactCheck(app, id, emptyList(), 0, 0, 23, 59, TriggerMode.DAILY)
        assertEquals(1, alarms.scheduledAlarms.size)
        // Stays -1 unless the list's edit callback fires with an alarm id.
        var edited = -1L
        show { LocationAlarmScreen(viewModel(), onAddAlarm = {}, onEditAlarm = { edited = it }) }
        await { compose.onAllNodesWithText("到站").fetchSemanticsNodes().isNotEmpty() }

        compose.onNode(isToggleable()).performClick()
        // The view model cancels the check only after Room's update resumes it, so both are awaited.
        // The switch passes the alarm it shows, so the next tap waits until the list shows it off.
        await {
            !stored().single().isEnabled && alarms.scheduledAlarms.isEmpty() &&
                compose.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().isNotEmpty()
        }

        // A daily alarm has no weekdays: it is armed again only under its own trigger mode.
        compose.onNode(isToggleable()).performClick()
        await { stored().single().isEnabled && alarms.scheduledAlarms.isNotEmpty() }

        compose.onNodeWithText("重置").performClick()
        // Reset clears the isTriggered flag that insertDaily set to true.
        await { !stored().single().isTriggered }
        compose.onNodeWithText("到站").performClick()
        // A tap on the title opens the alarm by the id Room assigned.
        assertEquals(id, edited)
    }

    @Test
    fun addPicksCurrentLocationAndSavesAWeeklyAlarmThatIsScheduledAndMonitored() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The "current location" choice reads this last known fix, so 31.23 and 121.47 reappear in
        // the stored row.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.23; longitude = 121.47; time = 1L }
        )
        var back = false
        show { AddLocationAlarmScreen(alarmId = -1L, onBack = { back = true }, viewModel = viewModel()) }

        compose.onNodeWithText("闹钟名称").performTextInput("公司")
        compose.onNodeWithText("点击选择位置").performScrollTo().performClick()
        compose.onNodeWithText("当前位置").performScrollTo().performClick()
        compose.onNodeWithText("确认位置").performScrollTo().performClick()
        // Picking the 2000-metre chip is checked below as radiusMeters 2000.
        compose.onNodeWithText("2000米").performScrollTo().performClick()
        compose.onNodeWithText("每周").performScrollTo().performClick()
        // Weekdays 一 and 三 are stored as "1,3", in the order they were picked.
        compose.onNodeWithText("一").performScrollTo().performClick()
        compose.onNodeWithText("三").performScrollTo().performClick()
        compose.onNodeWithText("保存闹钟").performClick()
        // The screen calls onBack only after a successful save, so this waits for Room and the
        // scheduler.
        await { back }

        val alarm = stored().single()
        assertEquals(listOf("公司", "当前位置", "WEEKLY", "1,3"), listOf(alarm.title, alarm.address, alarm.triggerMode, alarm.daysOfWeek))
        assertEquals(listOf(31.23, 121.47), listOf(alarm.latitude, alarm.longitude))
        assertEquals(2000, alarm.radiusMeters)
        assertFalse(alarms.scheduledAlarms.isEmpty())
        // A successful save also starts LocationMonitorService, which is the first service started
        // in this test.
        assertEquals(LocationMonitorService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun aFailedInsertIsShownAndArmsNothing() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Every repository call goes to the real implementation except saveAlarm, which fails as a
        // full disk would.
        val full = object : LocationAlarmRepository by LocationAlarmRepositoryImpl(dao) {
            override suspend fun saveAlarm(alarm: LocationAlarm) = Result.Error(SQLiteFullException("database or disk is full"))
        }
        val model = LocationAlarmViewModel(full, app)
        // Saves the view model's default add state without any screen; only the failing repository
        // result matters.
        model.saveAlarm()
        await { !model.addAlarmState.value.isSaving }
        assertEquals("database or disk is full", model.addAlarmState.value.error)
        assertFalse(model.addAlarmState.value.isSaveSuccess)
        // After a failed insert nothing is scheduled and no service is started.
        assertEquals(listOf(0, null), listOf(alarms.scheduledAlarms.size, shadowOf(app).nextStartedService))
    }

    @Test
    fun editSavesUnderTheSameIdAndReschedules() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        ShadowSettings.setCanDrawOverlays(true)
        val id = insertDaily("上班")
        AlarmScheduler.scheduleExactCheck(app, id, emptyList(), 0, 0, 23, 59, TriggerMode.DAILY)
        var back = false
        show { AddLocationAlarmScreen(alarmId = id, onBack = { back = true }, viewModel = viewModel()) }
        // The start label reads 00:00 only after the stored alarm has loaded into the form.
        await { compose.onAllNodesWithText("开始 00:00").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("开始 00:00").performScrollTo().performClick()
        // One tap raises the start hour from 0 to 1, which is checked as startTimeHour below.
        compose.onNodeWithContentDescription("增加小时").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("保存闹钟").performClick()
        await { back }

        val alarm = stored().single()
        // Editing keeps the row's id, so the save updates the row in place and adds no second row.
        assertEquals(id, alarm.id)
        assertEquals(1, alarm.startTimeHour)
        // The check armed for the old window is replaced, not joined by a second one.
        assertEquals(id, shadowOf(alarms.scheduledAlarms.single().operation).savedIntent.getLongExtra("alarm_id", 0))
    }
}
