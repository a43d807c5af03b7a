/*
 * Closes the battery optimization dialog by setting its shared flag to false when invoked.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState

internal class LocationAlarmBatteryDialogDismiss(private val showBatteryOptimizationDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showBatteryOptimizationDialog.value = false
    }
}
