/*
 * Shows the practice records held in HistoryViewModel's uiState. While isLoading is true it shows
 * a loading indicator. When the list is empty it shows a placeholder. Otherwise it shows a lazy
 * list in which each record sits under its paper title. Tapping a record passes that record's id
 * to onHistoryClick, and the caller decides where to go. The state is collected as Compose state,
 * so each new uiState recomposes the screen.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.presentation.components.glass.GlassEmptyState
import com.torritec.assistant.presentation.components.glass.GlassLoading
import com.torritec.assistant.presentation.components.glass.GlassScaffold

/**
 * 阅读历史：每次练习的记录，点击一条查看它的结果
 */
@Composable
fun HistoryScreen(
    viewModel: HistoryViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onHistoryClick: (historyId: String) -> Unit
) {
    // collectAsState keeps the subscription only while this composable is in composition, and each
    // emitted state triggers a recomposition.
    val uiState by viewModel.uiState.collectAsState()

    GlassScaffold(title = "阅读历史", onBack = onBack) { padding ->
        when {
            // The order of the branches matters: isLoading is checked first, so an empty list
            // during loading shows the loader and not the "还没有记录" placeholder.
            uiState.isLoading -> GlassLoading("正在加载记录...", Modifier.padding(padding))
            uiState.historyList.isEmpty() -> GlassEmptyState(
                title = "还没有记录", description = "完成一次练习后会出现在这里",
                icon = Icons.Outlined.History, modifier = Modifier.padding(padding)
            )
            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying by id keeps each item's composition state attached to its record when the
                // list changes. Ids must be unique, because LazyColumn throws on duplicate keys.
                items(uiState.historyList, key = { history -> history.id }) { history ->
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            history.paperTitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The click lambda captures this item's id, so each row reports its own
                        // record.
                        HistoryItem(history = history, onClick = { onHistoryClick(history.id) })
                    }
                }
            }
        }
    }
}
