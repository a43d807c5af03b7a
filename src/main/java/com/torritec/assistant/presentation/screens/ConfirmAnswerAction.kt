/*
 * Wraps the view model's confirmAnswer call as a no-argument function object for UI callbacks.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class ConfirmAnswerAction(
    private val viewModel: PracticeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmAnswer()
    }
}
