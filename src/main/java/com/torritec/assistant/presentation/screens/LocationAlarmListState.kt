package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.LocationAlarm

/**
 * 位置闹钟列表状态；error 非空时列表页显示「加载失败」与重试
 */
data class LocationAlarmListState(
    val alarms: List<LocationAlarm> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
