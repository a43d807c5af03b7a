/*
 * A no-argument callback that only hands false to setShowLocationPermissionRequired and opens no
 * settings screen.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState

internal class LocationPermissionRequiredDismissAction(
    private val showLocationPermissionRequired: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowLocationPermissionRequired(showLocationPermissionRequired, false)
    }
}
