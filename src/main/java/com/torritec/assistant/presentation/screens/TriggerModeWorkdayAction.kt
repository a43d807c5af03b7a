/*
 * A click callback that sets the add-alarm trigger mode to TriggerMode.WORKDAY on the view model.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.TriggerMode

internal class TriggerModeWorkdayAction(
    private val viewModel: LocationAlarmViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.updateAddAlarmTriggerMode(TriggerMode.WORKDAY)
    }
}
