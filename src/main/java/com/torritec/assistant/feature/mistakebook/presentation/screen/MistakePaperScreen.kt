package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassButton
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeBusyOverlay
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeMessageHandler
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeScaffold
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

@Composable
fun MistakePaperScreen(
    onBack: () -> Unit,
    model: MistakePaperViewModel = hiltViewModel()
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition; the message handler and the scaffold
    // must share this one instance for messages to appear.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Routes one-off ViewModel messages into the scaffold's snackbar host.
    MistakeMessageHandler(model.messages, snackbarHostState)

    MistakeScaffold(
        title = "打印组卷",
        subtitle = "选择题目生成可打印试卷",
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        bottomBar = {
            GlassButton(
                onClick = model::exportSelected,
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isBusy && uiState.selectedIds.isNotEmpty()
            ) {
                // Order matters: a non-empty selection wins over filter state, matching the hint
                // shown at the top of the list.
                Text(
                    text = when {
                        uiState.selectedIds.isNotEmpty() -> "打印已选 ${uiState.selectedIds.size} 题"
                        uiState.filter.hasQuery || uiState.filter.category != null -> "打印筛选结果"
                        else -> "打印当前全部结果"
                    }
                )
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Shown only while something is selected, since the selection then takes priority
                // over the filtered results.
                if (uiState.selectedIds.isNotEmpty()) {
                    item {
                        Text(
                            text = "已选时优先打印已选题目",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                item {
                    MistakeSectionContent(title = "试卷信息") {
                        FieldLabel("试卷标题")
                        OutlinedTextField(
                            value = uiState.documentTitle,
                            onValueChange = model::updateTitle,
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            shape = RoundedCornerShape(18.dp)
                        )
                    }
                }
                // Keyed by id so rows keep their state when the preview list changes; ids must be
                // unique here, or LazyColumn throws on duplicate keys.
                items(uiState.previewQuestions, key = { it.id }) { question ->
                    GlassCard {
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The weighted column takes whatever width the fixed 64dp button
                            // leaves.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = question.title, fontWeight = FontWeight.Bold, maxLines = 2)
                                Spacer(Modifier.height(4.dp))
                                Text(text = question.difficultyLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                            GlassButton(onClick = { model.toggleSelect(question.id) }, modifier = Modifier.width(64.dp)) {
                                // The label reflects whether this id is in the selection; tapping
                                // toggles it.
                                Text(if (question.id in uiState.selectedIds) "已" else "+")
                            }
                        }
                    }
                }
            }
            // Drawn after the list in the Box so it sits on top; busy text takes precedence over
            // the loading message when both flags are set.
            if (uiState.isBusy || uiState.isLoading) MistakeBusyOverlay(message = if (uiState.isBusy) uiState.busyText else "正在读取错题")
        }
    }
}

/**
 * Shared section card: bold title, a 12dp gap, then the caller's content laid out in a column.
 */
@Composable
internal fun MistakeSectionContent(title: String, content: @Composable ColumnScope.() -> Unit) {
    GlassCard(
        shape = RoundedCornerShape(24.dp),
        contentPadding = PaddingValues(18.dp)
    ) {
        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(12.dp))
        content()
    }
}

@Composable
internal fun FieldLabel(text: String) {
    Text(text, modifier = Modifier.padding(bottom = 6.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
