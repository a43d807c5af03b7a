/*
 * Builds the LazyColumn items for a paper's detail screen: a header, an info heading, the info,
 * and a start-practice row, then a history heading and one row per history entry.
 * paperDetailContent wraps one PaperDetailState snapshot in a constant State and hands it to
 * PaperDetailLazyContent, which emits the items into the receiver scope.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.presentation.viewmodel.PaperDetailState

/**
 * 列表内容: LazyColumn 内容函数
 */
internal class PaperDetailLazyContent(
    private val paper: Paper,
    private val onStartPractice: (String) -> Unit,
    private val state: State<PaperDetailState>,
    private val selectedHistory: MutableState<PaperHistory?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { PaperHeaderContent(paper) }
        lazyColumn.item(content = PaperDetailScreenSingletons.paperInfoHeader)
        lazyColumn.item { PaperInfoContent(paper) }
        lazyColumn.item { PaperStartPracticeContent(paper, onStartPractice = onStartPractice) }
        // With an empty history, neither the heading nor any rows are added.
        if (state.value.history.isNotEmpty()) {
            lazyColumn.item(content = PaperDetailScreenSingletons.historyHeader)
            val history = state.value.history
            // Key, content type and row content all index the same captured list, matching count.
            lazyColumn.items(
                count = history.size,
                key = PaperHistoryKey(PaperHistoryIdSelector, history),
                contentType = PaperHistoryContentType(NullContentType, history),
                itemContent = { index -> PaperHistoryItemContent(history, selectedHistory)(this, index) }
            )
        }
    }
}

/**
 * 详情页 LazyColumn 的内容：用当前的 uiState 填充 PaperDetailLazyContent
 */
internal fun LazyListScope.paperDetailContent(
    paper: Paper,
    onStartPractice: (String) -> Unit,
    uiState: PaperDetailState,
    selectedHistory: MutableState<PaperHistory?>
) = PaperDetailLazyContent(paper, onStartPractice, object : State<PaperDetailState> {
    // Constant value: the list reflects only this uiState.
    override val value = uiState
}, selectedHistory).invoke(this)
