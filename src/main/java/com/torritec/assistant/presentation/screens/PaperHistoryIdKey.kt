package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.torritec.assistant.domain.model.PaperHistory

// History entries are keyed by their id; clicking one selects it.
private fun LazyListScope.appendHistoryListItems(
    histories: List<PaperHistory>,
    selectedHistory: MutableState<PaperHistory?>,
) {
    // Ids must be unique within histories, because Compose rejects duplicate keys. Stable keys
    // keep each card's state with its entry when the list changes.
    items(histories, key = { history -> history.id }) { history ->
        HistoryItem(
            history = history,
            onClick = { selectHistory(selectedHistory, history) },
        )
    }
}

/**
 * LazyColumn 键：历史记录的 id
 */
internal object PaperHistoryIdSelector : (PaperHistory) -> Any {
    override fun invoke(history: PaperHistory): Any = history.id
}

/**
 * LazyColumn 键：按位置取 items 中记录的键；index 须小于 items.size
 */
class PaperHistoryKey(
    private val key: (PaperHistory) -> Any,
    private val items: List<PaperHistory>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
