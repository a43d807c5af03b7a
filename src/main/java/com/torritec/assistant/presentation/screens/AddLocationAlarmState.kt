package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.domain.model.TriggerMode

/**
 * 添加/编辑位置闹钟表单状态。id 为 0 表示新闹钟（保存时插入），否则保存时更新该闹钟；
 * 经纬度为 0.0 表示尚未选择位置。
 */
data class AddLocationAlarmState(
    val id: Long = 0,
    val title: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val address: String? = null,
    val radiusMeters: Int = 1000,
    val startTimeHour: Int = 8,
    val startTimeMinute: Int = 0,
    val endTimeHour: Int = 9,
    val endTimeMinute: Int = 0,
    val daysOfWeek: List<Int> = emptyList(),  // 1-7，仅 WEEKLY 使用
    val triggerMode: TriggerMode = TriggerMode.DAILY,
    val isEnabled: Boolean = true,
    val isSaving: Boolean = false,
    val isSaveSuccess: Boolean = false,
    val error: String? = null
) {
    /**
     * 表单转为领域模型；标题为空时用「位置闹钟」
     */
    fun toLocationAlarm(): LocationAlarm = LocationAlarm(
        id = id,
        title = title.ifBlank { "位置闹钟" },
        latitude = latitude,
        longitude = longitude,
        address = address,
        radiusMeters = radiusMeters,
        startTimeHour = startTimeHour,
        startTimeMinute = startTimeMinute,
        endTimeHour = endTimeHour,
        endTimeMinute = endTimeMinute,
        daysOfWeek = daysOfWeek,
        triggerMode = triggerMode,
        isEnabled = isEnabled
    )
}
