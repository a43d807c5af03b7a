/*
 * Renders one history row for a LazyColumn index: it looks up the entry and shows it with
 * HistoryItem, whose click handler is a SelectHistoryAction built from that entry and the shared
 * selectedHistory state.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torritec.assistant.domain.model.PaperHistory

/**
 * LazyColumn 内容项
 */
class PaperHistoryItemContent(
    private val items: List<PaperHistory>,
    private val selectedHistory: MutableState<PaperHistory?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val history = items[index]
        HistoryItem(
            history = history,
            onClick = SelectHistoryAction(history, selectedHistory)
        )
    }
}
