/*
 * A navigation entry point that only adapts callbacks. It passes the ViewModel and the add
 * callback unchanged to LocationAlarmListScreen, and turns a tapped alarm into its Long id.
 * EmptyState is the placeholder for an empty alarm list, built on GlassEmptyState with a location
 * icon.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.presentation.components.glass.GlassEmptyState

/**
 * 位置闹钟页面（导航 "location_alarm"）
 * 列表、启用/禁用、删除、重置已触发、使用说明与后台运行提示由 LocationAlarmListScreen 显示；
 * 点击闹钟按 ID 进入编辑页
 */
@Composable
fun LocationAlarmScreen(
    viewModel: LocationAlarmViewModel = hiltViewModel(),
    onAddAlarm: () -> Unit,
    onEditAlarm: (alarmId: Long) -> Unit
) {
    // The list screen hands back the whole alarm, but only its id leaves this screen.
    LocationAlarmListScreen(
        viewModel = viewModel,
        onAddAlarmClick = onAddAlarm,
        onAlarmClick = { alarm -> onEditAlarm(alarm.id) }
    )
}

/**
 * 没有位置闹钟时的占位
 */
@Composable
fun EmptyState(modifier: Modifier = Modifier) {
    // The caller's modifier is passed through, so sizing such as fillMaxSize comes from the call
    // site.
    GlassEmptyState(
        modifier = modifier,
        icon = Icons.Default.LocationOn,
        title = "还没有位置闹钟",
        description = "到达设定地点时自动提醒，通勤路上不再坐过站"
    )
}
