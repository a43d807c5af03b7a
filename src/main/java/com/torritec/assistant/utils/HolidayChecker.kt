package com.torritec.assistant.utils

import java.util.Calendar

/**
 * 工作日判断：周一至周五为工作日，周末休息；法定节假日与调休上班日按下表修正（不联网）。
 * Dates are written as yyyyMMdd numbers; a range spanning a month end also holds numbers that are
 * no real date, and those never match.
 */
object HolidayChecker {

    /** 法定节假日（放假） */
    private val HOLIDAYS = listOf(
        20250101..20250101, 20250128..20250204, 20250404..20250406, 20250501..20250505,
        20250531..20250602, 20251001..20251008,
        20260101..20260103, 20260215..20260223, 20260404..20260406, 20260501..20260505,
        20260619..20260621, 20260925..20260927, 20261001..20261007
    )

    /** 调休上班的周末 */
    private val MAKEUP_WORKDAYS = setOf(
        20250126, 20250208, 20250427, 20250928, 20251011,
        20260104, 20260214, 20260228, 20260509, 20260920, 20261010
    )

    /**
     * 指定日期是否为工作日
     * @param month 1-12
     */
    fun isWorkday(year: Int, month: Int, day: Int): Boolean {
        val date = year * 10000 + month * 100 + day
        if (date in MAKEUP_WORKDAYS) return true
        if (HOLIDAYS.any { date in it }) return false
        val dayOfWeek = Calendar.getInstance().apply { set(year, month - 1, day) }.get(Calendar.DAY_OF_WEEK)
        return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY
    }

    /**
     * 今天是否为工作日
     */
    fun isTodayWorkday(): Boolean {
        val now = Calendar.getInstance()
        return isWorkday(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
    }
}
