/*
 * Opens this app's details page in system settings, where location access can be granted, after
 * handing false to setShowLocationPermissionRequired. It is used as a no-argument click callback.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.MutableState

internal class LocationPermissionSettingsAction(
    private val context: Context,
    private val showLocationPermissionRequired: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowLocationPermissionRequired(showLocationPermissionRequired, false)
        try {
            val intent =
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null)
                )
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
