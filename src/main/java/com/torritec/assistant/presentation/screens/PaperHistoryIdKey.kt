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
        HistoryGlassCard(
            history = history,
            onClick = { selectHistory(selectedHistory, history) },
        )
    }
}
