/*
 * Fills a glass dialog column with a title, scrollable instructions for vivo background settings
 * and two actions. Both actions close the dialog by setting dialogState to None. Only the confirm
 * action then opens the auto-start settings page through BatteryOptimizationHelper.
 */
package com.torritec.assistant.presentation

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.utils.BatteryOptimizationHelper

@Composable
internal fun ColumnScope.VivoSettingsDialogContent(
    context: Context,
    dialogState: MutableState<DialogState>
) {
    GlassDialogTitle("vivo 设备重要设置")
    // The height is capped at 300 dp and the text scrolls vertically, so the long instructions
    // still fit on small screens.
    Text(
        text = "检测到您使用的是 vivo 设备，为确保位置闹钟能在后台正常触发，请完成以下设置：\n\n" +
            "1. 自启动权限：设置 → 应用与权限 → 自启动管理 → 找到本应用 → 开启\n\n" +
            "2. 后台高耗电：设置 → 电池 → 后台高耗电管理 → 找到本应用 → 允许\n\n" +
            "未开启以上权限将导致闹钟在后台无法触发！\n\n" +
            "点击「去设置」将跳转至自启动管理页面。",
        modifier = Modifier
            .padding(top = 10.dp)
            .heightIn(max = 300.dp)
            .verticalScroll(rememberScrollState()),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
    // This lambda is not remembered, so each recomposition builds a new one. The dialog is closed
    // before the settings screen opens.
    val onConfirm: () -> Unit = {
        dialogState.value = DialogState.None
        BatteryOptimizationHelper.openVivoAutoStartSettings(context)
    }
    // This lambda is remembered, so the same instance is passed to GlassDialogActions on every
    // recomposition.
    val onDismiss: () -> Unit = remember {
        { dialogState.value = DialogState.None }
    }
    GlassDialogActions(
        "去设置",
        onConfirm,
        "我已知晓",
        onDismiss
    )
}
