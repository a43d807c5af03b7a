/*
 * Reads the hour and minute from the two int states and passes both to onTimeSelected when the
 * user confirms a time.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableIntState

/**
 * 确认时间
 */
internal class ConfirmTimeAction(
    private val onTimeSelected: (Int, Int) -> Unit,
    private val selectedHourState: MutableIntState,
    private val selectedMinuteState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        onTimeSelected(
            getSelectedHour(selectedHourState),
            getSelectedMinute(selectedMinuteState)
        )
    }
}
