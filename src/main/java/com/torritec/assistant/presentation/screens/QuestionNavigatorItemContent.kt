/*
 * Renders one numbered badge for the navigator item at an index, marking it current when it
 * matches currentIndex and answered when its question id appears in the answers map.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torritec.assistant.domain.model.Question

internal class QuestionNavigatorItemContent(
    private val questions: List<Question>,
    private val answers: Map<String, String>,
    private val currentIndex: Int,
    private val onQuestionClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside the list gives a null id, so the badge shows as unanswered instead of
        // throwing.
        val questionId = questions.getOrNull(index)?.id
        val isAnswered = questionId != null && answers.containsKey(questionId)
        val isCurrent = index == currentIndex

        // Keyed on callback and index, so recompositions reuse the same click object.
        val onClick = remember(onQuestionClick, index) { QuestionNumberClickAction(onQuestionClick, index) }

        QuestionNumberBadge(
            number = index + 1,
            isCurrent = isCurrent,
            isAnswered = isAnswered,
            onClick = onClick,
        )
    }
}
