/*
 * A click callback that sets the add-alarm trigger mode to TriggerMode.DAILY on the view model.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.TriggerMode

internal class TriggerModeDailyAction(
    private val viewModel: LocationAlarmViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.updateAddAlarmTriggerMode(TriggerMode.DAILY)
    }
}
