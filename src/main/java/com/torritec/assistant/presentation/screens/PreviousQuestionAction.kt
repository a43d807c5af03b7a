/*
 * Wraps the view model's previousQuestion call as a no-argument function object for UI callbacks.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class PreviousQuestionAction(
    private val viewModel: PracticeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.previousQuestion()
    }
}
