package com.torritec.assistant.alarm

import android.app.Application
import com.torritec.assistant.domain.model.TriggerMode
import com.torritec.assistant.utils.AlarmScheduler
import com.torritec.assistant.utils.HolidayChecker
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Next trigger time per mode, taken late in the day so the answer lies past midnight; the workday rule. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmRulesTest {
    private val defaultZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    @Test
    fun dailyAfterWindowTriggersTomorrowAtStart() {
        nowAt(Calendar.WEDNESDAY, 23, 30)
        assertEquals(startOn(1), next(TriggerMode.DAILY))
    }

    @Test
    fun workdayAfterWindowSkipsDaysOff() {
        nowAt(Calendar.FRIDAY, 23, 30)
        val days = (1..14).first { d ->
            val c = Calendar.getInstance().apply { add(Calendar.DATE, d) }
            HolidayChecker.isWorkday(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
        }
        assertEquals(startOn(days), next(TriggerMode.WORKDAY))
    }

    @Test
    fun workdayOvernightWindowRunsOnIntoADayOff() {
        // Saturday 03:00 lies in the 22:00-07:00 window that began on Friday, a workday.
        nowAt(Calendar.SATURDAY, 3, 0)
        val next = AlarmScheduler.calculateNextTriggerTime(emptyList(), 22, 0, 7, 0, TriggerMode.WORKDAY)
        assertTrue(next!! - System.currentTimeMillis() in 0..61_000)
    }

    @Test
    fun weeklyPicksTheNearestSelectedDay() {
        // Saturday, with Monday and Sunday selected: Sunday is tomorrow, Monday the day after.
        nowAt(Calendar.SATURDAY, 23, 30)
        assertEquals(startOn(1), next(TriggerMode.WEEKLY, listOf(1, 7)))
    }

    @Test
    fun workdaysAreMondayToFridayCorrectedByHolidays() {
        assertTrue(HolidayChecker.isWorkday(2027, 3, 5))    // Friday
        assertFalse(HolidayChecker.isWorkday(2027, 3, 6))   // Saturday
        assertFalse(HolidayChecker.isWorkday(2027, 3, 7))   // Sunday
        assertFalse(HolidayChecker.isWorkday(2025, 10, 1))  // National Day, a Wednesday
        assertTrue(HolidayChecker.isWorkday(2025, 9, 28))   // make-up Sunday
    }

    private fun next(mode: TriggerMode, days: List<Int> = emptyList()) =
        AlarmScheduler.calculateNextTriggerTime(days, 8, 0, 18, 0, mode)

    /** Today plus [days] at 08:00, local time. */
    private fun startOn(days: Int) = Calendar.getInstance().apply {
        add(Calendar.DATE, days)
        set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    companion object {
        /** Shifts the default zone so the local clock reads the coming [weekday] at [hour]:[minute]. */
        fun nowAt(weekday: Int, hour: Int, minute: Int) {
            val target = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                do add(Calendar.DATE, 1) while (get(Calendar.DAY_OF_WEEK) != weekday)
                set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0)
            }
            TimeZone.setDefault(SimpleTimeZone((target.timeInMillis - System.currentTimeMillis()).toInt(), "TEST"))
        }
    }
}
