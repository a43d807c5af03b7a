/*
 * Forwards a picked minute to setSelectedMinute on the shared minute state; no range check is
 * applied here.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableIntState

internal class SetSelectedMinuteAction(
    private val selectedMinuteState: MutableIntState
) : (Int) -> Unit {
    /**
     * 设置分钟
     */
    override fun invoke(minute: Int) {
        setSelectedMinute(selectedMinuteState, minute)
    }
}
