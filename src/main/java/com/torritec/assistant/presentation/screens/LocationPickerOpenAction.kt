/*
 * A click callback that checks location permission each time it is invoked, so a permission
 * granted later takes effect on the next click.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal class LocationPickerOpenAction(
    private val context: Context,
    private val showLocationPicker: MutableState<Boolean>,
    private val showLocationPermissionRequired: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (hasLocationPermission(context)) {
            setShowLocationPicker(showLocationPicker, true)
        } else {
            setShowLocationPermissionRequired(showLocationPermissionRequired, true)
        }
    }
}
