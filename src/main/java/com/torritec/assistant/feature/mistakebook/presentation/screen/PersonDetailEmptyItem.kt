/*
 * Renders an empty-state list item whose wording depends on the UI state.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeEmptyState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailUiState

private class PersonDetailEmptyItem(
    private val state: State<PersonDetailUiState>
) {
    @Composable
    operator fun invoke(it: LazyItemScope) {
        // An empty mistakes list means none exist yet, so the item points to adding a question
        // image. Otherwise the filters matched nothing, so it suggests another keyword or status.
        MistakeEmptyState(title = if (state.value.mistakes.isEmpty()) "还没有错题" else "没有符合条件的错题", detail = if (state.value.mistakes.isEmpty()) "点击下方按钮添加题图，识别后可校对题干。" else "试试更换关键词或复习状态。")
    }
}
