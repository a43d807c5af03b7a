/*
 * Opens the system screen where the user can let this app draw over other apps, after handing
 * false to setShowOverlayPermissionWarning. It is used as a no-argument click callback.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.MutableState

internal class OverlayPermissionSettingsAction(
    private val context: Context,
    private val showOverlayPermissionWarning: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // This runs before the try, so the warning state is updated even when the settings launch
        // throws.
        setShowOverlayPermissionWarning(showOverlayPermissionWarning, false)
        try {
            val intent =
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${context.packageName}")
                )
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
