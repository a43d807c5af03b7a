/*
 * Closes the location service dialog by passing false for its shown flag and touches no other
 * state.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState

internal class HideLocationServiceDialogAction(
    private val showLocationServiceDialogState: MutableState<Boolean>
) : () -> Unit {
    /**
     * 取消显示定位服务对话框
     */
    override fun invoke() {
        setShowLocationServiceDialog(
            showDialogState = showLocationServiceDialogState,
            showDialog = false
        )
    }
}
