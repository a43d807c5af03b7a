/*
 * Forwards each selected tab index unchanged to the view model's onTabChange.
 */
package com.torritec.assistant.presentation.screens

internal class TabChangeHandler(
    private val viewModel: CreateScreenViewModel
) : (Int) -> Unit {
    override fun invoke(tab: Int) = viewModel.onTabChange(tab)
}
