/*
 * Stores a chosen history entry in shared MutableState, either directly or through
 * SelectHistoryAction, a no-argument callback bound to one entry.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState
import com.torritec.assistant.domain.model.PaperHistory

internal fun selectHistory(selectedHistory: MutableState<PaperHistory?>, history: PaperHistory) {
    // Writing the state value recomposes any reader of selectedHistory.
    selectedHistory.value = history
}

/**
 * 点击历史记录：选中它，详情页随之打开错题 Dialog
 */
internal class SelectHistoryAction(
    private val history: PaperHistory,
    private val selectedHistory: MutableState<PaperHistory?>
) : () -> Unit {
    override fun invoke() = selectHistory(selectedHistory, history)
}
