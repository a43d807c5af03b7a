/*
 * Forwards each invocation directly to MistakeEditorViewModel.saveMistake with no coroutine, and
 * its private visibility limits it to this file.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel

private class SaveMistakeDraftAction(private val viewModel: MistakeEditorViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveMistake()
    }
}
