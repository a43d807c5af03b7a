/*
 * Converts the chosen spacing key back into a PaperSpacing entry and passes it to the view model's
 * updateSpacing.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

internal class MistakeSpacingChange(private val viewModel: MistakePaperViewModel) : (String) -> Unit {
    /**
     * Only an exact match on the entry name triggers an update; any other key does nothing.
     */
    override fun invoke(value: String) { PaperSpacing.entries.firstOrNull { it.name == value }?.let(viewModel::updateSpacing) }
}
