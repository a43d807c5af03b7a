/*
 * A zero-argument callback that starts PDF generation by calling the view model's generate each
 * time it is invoked.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

internal class MistakePaperGenerateAction(private val viewModel: MistakePaperViewModel) : () -> Unit {
    override fun invoke() { viewModel.generate() }
}
