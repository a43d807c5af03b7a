/*
 * Binds a fixed index to a click callback, giving a no-argument handler for a badge.
 */
package com.torritec.assistant.presentation.screens

internal class QuestionNumberClickAction(
    private val onQuestionClick: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onQuestionClick(index)
    }
}
