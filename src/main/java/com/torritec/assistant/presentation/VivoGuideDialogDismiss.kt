/*
 * Supplies an empty dismiss callback for the vivo guide dialog.
 */
package com.torritec.assistant.presentation

internal object VivoGuideDialogDismiss : () -> Unit {
    override fun invoke() {}
}
