/*
 * Launches viewModel.saveDraft(true) in a new coroutine on the supplied scope each time it is
 * invoked, returning without waiting for the save to finish.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveDraftAction(
    private val scope: CoroutineScope,
    private val viewModel: MistakeEditorViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch { viewModel.saveDraft(true) }
    }
}
