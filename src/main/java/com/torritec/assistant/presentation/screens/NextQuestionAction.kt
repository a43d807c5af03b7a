/*
 * Wraps the view model's nextQuestion call as a no-argument function object for UI callbacks.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class NextQuestionAction(
    private val viewModel: PracticeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.nextQuestion()
    }
}
