/*
 * Opens the help dialog by setting a shared Compose state flag to true; nothing here resets it.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState

private class ShowHelpDialogAction(
    private val showHelpDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showHelpDialog.value = true
    }
}
