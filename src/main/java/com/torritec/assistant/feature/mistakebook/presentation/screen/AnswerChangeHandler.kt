/*
 * Turns edited answer text into an updater that copies the current Mistake with only rightAnswer
 * replaced.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake

internal class AnswerChangeHandler(private val onUpdate: ((Mistake) -> Mistake) -> Unit) : (String) -> Unit {
    override fun invoke(value: String) {
        onUpdate { mistake -> mistake.copy(rightAnswer = value) }
    }
}
