/*
 * Adapts MistakeEditorViewModel.saveMistake into a no-argument callback, calling it directly on
 * each invocation without a coroutine.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel

internal class SaveMistakeButtonAction(private val viewModel: MistakeEditorViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveMistake()
    }
}
