/*
 * Converts the string key chosen in the orientation selector back into a PaperOrientation and
 * passes it to the view model's updateOrientation.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.PaperOrientation
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

internal class MistakeOrientationChange(private val viewModel: MistakePaperViewModel) : (String) -> Unit {
    /**
     * Matching is exact and case-sensitive against the entry name, so any other string changes
     * nothing.
     */
    override fun invoke(value: String) { PaperOrientation.entries.firstOrNull { it.name == value }?.let(viewModel::updateOrientation) }
}
