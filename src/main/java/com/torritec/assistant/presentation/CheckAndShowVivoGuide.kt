/*
 * Shows the vivo auto-start guide once, by checking the stored dismissed flag and switching the
 * shared dialog state on a vivo device.
 */
package com.torritec.assistant.presentation

import android.util.Log
import androidx.compose.runtime.MutableState
import com.torritec.assistant.utils.BatteryOptimizationHelper
import kotlinx.coroutines.flow.first

internal suspend fun checkAndShowVivoGuide(
    activity: MainActivity,
    tag: String,
    dialogState: MutableState<DialogState>
) {
    val isDismissed =
        activity.appPreferencesDataStore.vivoGuideDismissed.first()
    if (BatteryOptimizationHelper.isVivoDevice() && !isDismissed) {
        Log.d(tag, "vivo设备且引导未展示，显示自启动引导弹窗")
        // The flag is set before the dialog shows, so the guide counts as seen even if it is never
        // closed.
        activity.appPreferencesDataStore.setVivoGuideDismissed(true)
        OnCreateHelpers.setDialogState(dialogState, DialogState.VivoGuide)
    }
}
