/*
 * Adapts MistakeEditorViewModel.discardDraft into a no-argument callback that discards the draft
 * each time it is invoked.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel

internal class DiscardDraftAction(private val viewModel: MistakeEditorViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.discardDraft()
    }
}
