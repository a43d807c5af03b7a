/*
 * Forwards each edited title string unchanged to updateAddAlarmTitle on the view model.
 */
package com.torritec.assistant.presentation.screens

internal class AlarmTitleChangeHandler(
    private val viewModel: LocationAlarmViewModel
) : (String) -> Unit {
    override fun invoke(title: String) {
        viewModel.updateAddAlarmTitle(title)
    }
}
