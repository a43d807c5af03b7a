/*
 * Closes the battery optimization dialog, then asks for an exemption from battery optimization
 * and, on Android 12 and later, for the exact alarm permission.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.MutableState
import com.torritec.assistant.utils.BatteryOptimizationHelper

internal class LocationAlarmBatteryRequestAction(private val context: Context, private val showBatteryOptimizationDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the requests, so the dialog closes even if a request throws.
        showBatteryOptimizationDialog.value = false
        try {
            BatteryOptimizationHelper.requestBatteryOptimizationExemption(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                BatteryOptimizationHelper.requestExactAlarmPermission(context)
            }
        } catch (e: Exception) {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }
}
