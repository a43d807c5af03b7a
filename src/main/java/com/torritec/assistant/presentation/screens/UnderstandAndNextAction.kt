/*
 * Advances through the view model; onFinish runs only when understandAndNext returns a non-null
 * string, otherwise nothing more happens.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class UnderstandAndNextAction(
    private val viewModel: PracticeViewModel,
    private val onFinish: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.understandAndNext()?.let(onFinish)
    }
}
