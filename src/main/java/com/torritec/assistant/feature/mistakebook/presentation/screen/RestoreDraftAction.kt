/*
 * Adapts MistakeEditorViewModel.restoreDraft into a no-argument callback that restores the draft
 * each time it is invoked.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel

internal class RestoreDraftAction(private val viewModel: MistakeEditorViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.restoreDraft()
    }
}
