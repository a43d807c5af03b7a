/*
 * Fills a lazy list with one WrongQuestionCard for each wrong question in the given history, and
 * gives every item a null content type.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.presentation.components.WrongQuestionCard

internal class WrongQuestionsLazyList(private val history: PaperHistory) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // No key is passed, so items are keyed by their position, and an empty list adds no items.
        lazyListScope.items(
            items = history.wrongQuestions,
            contentType = { NullContentType(it) },
            itemContent = { question ->
                WrongQuestionCard(question)
            }
        )
    }
}
