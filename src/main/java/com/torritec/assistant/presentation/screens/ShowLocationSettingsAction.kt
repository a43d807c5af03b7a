/*
 * Closes the location service dialog, then tries to open the system location settings. If that
 * fails it falls back to the general settings page, and if that also fails it shows a long toast
 * asking the user to open them manually.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class ShowLocationSettingsAction(
    private val context: Context,
    private val showLocationServiceDialogState: MutableState<Boolean>
) : () -> Unit {
    /**
     * 关闭对话框并打开系统定位服务设置
     */
    override fun invoke() {

        // 关闭弹框
        setShowLocationServiceDialog(
            showDialogState = showLocationServiceDialogState,
            showDialog = false
        )

        // 引导用户去系统设置打开定位服务
        try {
            // 尝试打开位置服务设置页面
            val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Any exception here, such as no activity handling the action, moves on to the general
            // settings page.
            context.startActivity(intent)
        } catch (e: Exception) {
            // The dialog is already closed at this point, so the toast is the only feedback if
            // both launches fail.
            try {
                // 如果上面的方法失败，尝试打开通用设置页面
                val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
                context.startActivity(intent)
            } catch (settingsError: Exception) {
                // 如果都失败了，显示提示信息
                Toast.makeText(
                    context,
                    "请手动打开设置→位置信息",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
