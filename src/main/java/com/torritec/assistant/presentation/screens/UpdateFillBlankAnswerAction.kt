/*
 * Forwards fill-in-the-blank text to the view model together with the bound question's id each
 * time the callback receives an answer string.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class UpdateFillBlankAnswerAction(
    private val viewModel: PracticeViewModel,
    private val currentQuestion: Question,
) : (String) -> Unit {
    override fun invoke(answer: String) {
        viewModel.updateFillBlankAnswer(currentQuestion.id, answer)
    }
}
