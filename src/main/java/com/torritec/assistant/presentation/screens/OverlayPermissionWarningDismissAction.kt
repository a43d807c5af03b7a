/*
 * A no-argument callback that only hands false to setShowOverlayPermissionWarning and opens no
 * settings screen.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState

internal class OverlayPermissionWarningDismissAction(
    private val showOverlayPermissionWarning: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowOverlayPermissionWarning(showOverlayPermissionWarning, false)
    }
}
