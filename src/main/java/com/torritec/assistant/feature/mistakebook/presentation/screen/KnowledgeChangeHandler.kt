package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake

/**
 * Passes an updater instead of a finished Mistake, so the caller applies it to whatever the
 * current mistake is and only the knowledge field changes.
 */
internal class KnowledgeChangeHandler(private val onUpdate: ((Mistake) -> Mistake) -> Unit) : (String) -> Unit {
    override fun invoke(value: String) {
        onUpdate { mistake -> mistake.copy(knowledge = value) }
    }
}
