/*
 * Closes the menu first, then asks the view model to toggle its delete dialog, as a no-argument
 * callback.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState
import com.torritec.assistant.presentation.viewmodel.PaperDetailViewModel

internal class ToggleDeleteAction(
    private val viewModel: PaperDetailViewModel,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        viewModel.toggleDeleteDialog()
    }
}
