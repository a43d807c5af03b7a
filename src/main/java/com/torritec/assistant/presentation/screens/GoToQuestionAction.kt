/*
 * Wraps goToQuestion as a function object that takes a question index and passes it through
 * unchanged.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class GoToQuestionAction(
    private val viewModel: PracticeViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.goToQuestion(index)
    }
}
