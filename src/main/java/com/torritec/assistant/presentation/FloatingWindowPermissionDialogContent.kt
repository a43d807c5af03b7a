/*
 * Renders the body of the overlay-permission dialog as composable content: a title, an explanatory
 * text and a pair of actions. Both actions first set dialogState to DialogState.None, which closes
 * this dialog. Confirm then hands off to OnCreateHelpers.goToSettings with the context,
 * settingsLauncher and tag. Dismiss instead records the dismissal through the activity's
 * appPreferencesDataStore in a coroutine on scope.
 */
package com.torritec.assistant.presentation

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 悬浮窗权限申请对话框内容
 */
class FloatingWindowPermissionDialogContent(
    private val dialogState: MutableState<DialogState>,
    private val context: Context,
    private val settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val tag: String,
    private val scope: CoroutineScope,
    private val activity: MainActivity
) {
    /**
     * Invoked like a function from a column-shaped dialog body, and emits its elements top to
     * bottom in this order.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        GlassDialogTitle(title = "悬浮窗权限申请")
        Text(
            text = "为保证闹钟功能正常使用，需要申请悬浮窗权限。\n\n悬浮窗权限用于闹钟触发时显示全屏提醒界面。\n\n点击「去设置」将跳转至设置页面。",
            modifier = Modifier.padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // The dialog state is cleared before either follow-up step, so the dialog is closed even
        // if the settings hand-off or the preference write fails.
        GlassDialogActions(
            confirmText = "去设置",
            onConfirm = {
                // 去设置
                OnCreateHelpers.setDialogState(dialogState, DialogState.None)
                OnCreateHelpers.goToSettings(context, settingsLauncher, tag)
            },
            dismissText = "稍后设置",
            onDismiss = {
                // 稍后设置
                OnCreateHelpers.setDialogState(dialogState, DialogState.None)
                scope.launch {
                    // This runs in a coroutine launched on scope, so the click handler returns at
                    // once and the write finishes after the dialog has closed.
                    activity.appPreferencesDataStore.setPermissionDismissed(true)
                }
            }
        )
    }
}
