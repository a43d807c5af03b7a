/*
 * Uses a mistake's id as its lazy-list key, so ids must be unique.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake

internal object PersonDetailMistakeKey : (Mistake) -> String {
    override operator fun invoke(it: Mistake) = it.id
}
