/*
 * A click callback bound to one fixed radius, which it passes to updateAddAlarmRadius.
 */
package com.torritec.assistant.presentation.screens

internal class RadiusSelectAction(
    private val viewModel: LocationAlarmViewModel,
    private val radius: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.updateAddAlarmRadius(radius)
    }
}
