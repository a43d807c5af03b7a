/*
 * Supplies an empty dismiss callback for the location permission dialog.
 */
package com.torritec.assistant.presentation

internal object LocationDialogDismiss : () -> Unit {
    override fun invoke() {}
}
