/*
 * Renders the body of the notification-permission dialog as composable content: a title, an
 * explanatory text and a pair of actions. Each action first sets dialogState to DialogState.None.
 * Confirm launches the system app-details settings screen for this package through
 * settingsLauncher. If that launch throws, it logs the error and, after a short delay, asks
 * OnCreateHelpers.checkAndShowNext for the next dialog. Dismiss records the dismissal through the
 * activity's appPreferencesDataStore on scope.
 */
package com.torritec.assistant.presentation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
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
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 通知权限申请对话框内容
 */
class NotificationPermissionDialogContent(
    private val context: Context,
    private val settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val tag: String,
    private val scope: CoroutineScope,
    private val dialogState: MutableState<DialogState>,
    private val versionInfoState: MutableState<VersionCheckResponseDto?>,
    private val activity: MainActivity
) {
    /**
     * Invoked like a function from a column-shaped dialog body, and emits its elements top to
     * bottom in this order.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        GlassDialogTitle(title = "通知权限申请")
        Text(
            text = "为保证闹钟提醒功能正常使用，需要申请通知权限。\n\n通知权限用于闹钟触发时发送提醒通知。\n\n点击「去设置」将跳转至应用通知设置页面。",
            modifier = Modifier.padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        GlassDialogActions(
            confirmText = "去设置",
            onConfirm = {
                // 去设置
                OnCreateHelpers.setDialogState(dialogState, DialogState.None)
                try {
                    // The URI is built from the "package" scheme and context.packageName, which
                    // points the settings screen at this app's own details page.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    settingsLauncher.launch(intent)
                } catch (e: Exception) {
                    // The exception is caught here so that a failed launch only logs the error and
                    // never crashes the click handler.
                    Log.e(tag, "跳转通知设置失败", e)
                    // 跳转失败时稍后继续检查下一个对话框
                    scope.launch {
                        // The dialog state was already cleared above, so this waits 300 ms and
                        // then triggers the next dialog check itself, passing along the same state
                        // holders and activity.
                        delay(300)
                        OnCreateHelpers.checkAndShowNext(context, tag, scope, dialogState, versionInfoState, activity)
                    }
                }
            },
            dismissText = "稍后设置",
            onDismiss = {
                // 稍后设置
                OnCreateHelpers.setDialogState(dialogState, DialogState.None)
                scope.launch {
                    // This runs in a coroutine launched on scope, so the dialog closes immediately
                    // while the preference write finishes afterwards.
                    activity.appPreferencesDataStore.setPermissionDismissed(true)
                }
            }
        )
    }
}
