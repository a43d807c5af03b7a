/*
 * Puts the settings form into a lazy list item, inside a section titled "试卷设置", sharing the item's
 * view model and state.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

internal class MistakeSettingsItem(
    private val viewModel: MistakePaperViewModel,
    private val state: State<MistakePaperUiState>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // A new MistakeSettingsContent is built on each composition and run with the section
        // lambda's receiver as its column scope.
        MistakeSectionContent("试卷设置") { MistakeSettingsContent(viewModel, state).invoke(this) }
    }
}
