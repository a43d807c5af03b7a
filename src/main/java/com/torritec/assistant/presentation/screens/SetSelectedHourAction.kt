/*
 * Forwards a picked hour to setSelectedHour on the shared hour state; no range check is applied
 * here.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableIntState

internal class SetSelectedHourAction(
    private val selectedHourState: MutableIntState
) : (Int) -> Unit {
    /**
     * 设置小时
     */
    override fun invoke(hour: Int) {
        setSelectedHour(selectedHourState, hour)
    }
}
