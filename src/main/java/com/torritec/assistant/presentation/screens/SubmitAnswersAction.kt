/*
 * Submits the answers through the view model and passes the returned string straight to the
 * onFinish callback.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class SubmitAnswersAction(
    private val viewModel: PracticeViewModel,
    private val onFinish: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onFinish(viewModel.submitAnswers())
    }
}
