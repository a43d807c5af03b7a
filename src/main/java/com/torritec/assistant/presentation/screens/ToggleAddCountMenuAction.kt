/*
 * Callback that asks the profile view model to toggle the add-count menu.
 */
package com.torritec.assistant.presentation.screens

internal class ToggleAddCountMenuAction(private val viewModel: ProfileViewModel) : () -> Unit { override fun invoke() { viewModel.toggleAddCountMenu() } }
