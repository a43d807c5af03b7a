/*
 * Forwards an option tap to the view model with the bound question's id and type alongside the
 * tapped option index.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class SelectOptionAction(
    private val viewModel: PracticeViewModel,
    private val currentQuestion: Question,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.selectOption(currentQuestion.id, index, currentQuestion.type)
    }
}
