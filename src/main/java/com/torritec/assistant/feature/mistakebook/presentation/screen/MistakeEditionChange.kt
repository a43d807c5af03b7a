package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

// Maps the selected choice key back to its enum entry; unknown keys are ignored.
internal class MistakeEditionChange(private val viewModel: MistakePaperViewModel) : (String) -> Unit {
    /**
     * Matches the exact enum name, so a key that differs only in letter case also finds no entry.
     */
    override fun invoke(value: String) { PaperEdition.entries.firstOrNull { it.name == value }?.let(viewModel::updateEdition) }
}
