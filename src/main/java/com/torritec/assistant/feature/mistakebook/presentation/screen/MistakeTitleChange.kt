/*
 * A one-argument callback that hands any title string, empty included, unchanged to the view
 * model's updateTitle.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

internal class MistakeTitleChange(private val viewModel: MistakePaperViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.updateTitle(value) }
}
