/*
 * Shows one person's mistakes as a filterable list, with a bottom bar that switches between adding
 * a mistake and acting on a selection. The view model's ui state supplies the person, the mistakes
 * and the loading and busy flags. Keyword, status filter, selection mode, selected ids and the
 * delete dialog flag are screen-local remembered state. Taps on a card either open that mistake or
 * toggle its id through toggleSelection. Bulk mark, delete and print all read the selected ids
 * first, then clear the selection and leave selection mode.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_MASTERED
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassButton
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassTag
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeBusyOverlay
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeImagePreview
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeMessageHandler
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeScaffold
import com.torritec.assistant.feature.mistakebook.presentation.component.mistakeTitle
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailViewModel
import com.torritec.assistant.presentation.components.glass.GlassCheckIndicator
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.presentation.components.glass.GlassIconButton
import com.torritec.assistant.presentation.components.glass.GlassTextButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun PersonDetailScreen(
    onBack: () -> Unit,
    onAddMistake: (String) -> Unit,
    onOpenMistake: (String, String) -> Unit,
    onPrint: (String, List<String>) -> Unit,
    viewModel: PersonDetailViewModel = hiltViewModel()
) {
    val uiStateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder
    val snackbarHostState = remember { SnackbarHostState() }
    // The selection states are held as MutableState objects, not only as delegates, so
    // toggleSelection can write both from outside this composable.
    val selectionModeState = remember { mutableStateOf(false) }
    val selectedIdsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    var selectionMode by selectionModeState
    var selectedIds by selectedIdsState
    var keyword by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("all") }
    var showDeleteDialog by remember { mutableStateOf(false) }
    MistakeMessageHandler(viewModel.messages, snackbarHostState)

    // Recomputed on every recomposition from the full list. A status of "all" keeps everything and
    // "mastered" keeps only STATUS_MASTERED. Any other value keeps only the non-mastered mistakes,
    // because the two booleans must then both be false.
    val visibleMistakes = uiState.mistakes.filter { mistake ->
        val statusMatch = status == "all" || (status == "mastered") == (mistake.status == STATUS_MASTERED)
        // A blank keyword matches all. Otherwise the trimmed keyword is searched
        // case-insensitively in stem and knowledge joined by a space, so " abc " matches "ABC" in
        // either field.
        val keywordMatch = keyword.isBlank() || "${mistake.stemText} ${mistake.knowledge}".contains(keyword.trim(), ignoreCase = true)
        statusMatch && keywordMatch
    }

    MistakeScaffold(
        title = uiState.person?.name?.let { "$it 的错题" } ?: "错题详情",
        subtitle = "点选题目可批量标记与组卷",
        onBack = onBack,
        actions = {
            GlassTextButton(
                text = if (selectionMode) "取消" else "多选",
                onClick = {
                    selectionMode = !selectionMode
                    selectedIds = emptySet()
                }
            )
        },
        snackbarHostState = snackbarHostState,
        bottomBar = {
            if (selectionMode) {
                // The count text takes weight 1f, so the action buttons sit at the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Reads "tap questions to batch-operate" when empty, otherwise "selected N
                    // questions".
                    Text(
                        text = if (selectedIds.isEmpty()) "点选题目后可批量操作" else "已选 ${selectedIds.size} 题",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    if (selectedIds.isNotEmpty()) {
                        // Marks every selected id as STATUS_MASTERED, which the card shows as
                        // mastered. It then clears the selection and leaves selection mode.
                        GlassIconButton(
                            onClick = {
                                viewModel.batchMark(selectedIds.toList(), STATUS_MASTERED)
                                selectedIds = emptySet()
                                selectionMode = false
                            }
                        ) {
                            Icon(Icons.Default.Check, contentDescription = null)
                        }
                        // Only opens the confirmation dialog. The actual delete happens in the
                        // dialog's confirm action.
                        GlassIconButton(
                            onClick = { showDeleteDialog = true }
                        ) {
                            Icon(Icons.Default.Delete, contentDescription = null)
                        }
                        // The ids are copied with toList before selectedIds is reset, so onPrint
                        // receives the selection as it was at the tap.
                        GlassButton(
                            onClick = { onPrint(viewModel.personId, selectedIds.toList()); selectedIds = emptySet(); selectionMode = false }
                        ) {
                            Text("组卷打印")
                        }
                    }
                }
            } else {
                // Shown whenever selection mode is off, including while a selection exists but the
                // mode was just cancelled, since cancelling also clears the ids.
                GlassButton(onClick = { onAddMistake(viewModel.personId) }, modifier = Modifier.fillMaxWidth()) {
                    Text("新增错题")
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // PersonDetailGlassCardItem returns a function that is then invoked with this
                // LazyItemScope as its receiver.
                item { PersonDetailGlassCardItem(uiStateHolder, onPrint, viewModel)(this) }
                item {
                    GlassCard {
                        // visibleCount is the size after both filters, not the total number of
                        // mistakes.
                        MistakeFilterBar(
                            keyword = keyword,
                            onKeywordChange = { keyword = it },
                            status = status,
                            onStatusChange = { status = it },
                            visibleCount = visibleMistakes.size,
                        )
                    }
                }
                item {
                    // While loading, the empty-result card is suppressed, so an empty list during
                    // a load does not read as "no mistakes".
                    if (uiState.isLoading) {
                        GlassCard { MistakeLoading("正在读取错题") }
                    } else if (visibleMistakes.isEmpty()) {
                        GlassCard { Text("当前筛选条件下没有错题", style = MaterialTheme.typography.bodyMedium) }
                    }
                }
                // Keyed by id so cards keep their identity when the filter changes. Compose's
                // LazyColumn throws if two mistakes share an id.
                items(visibleMistakes, key = { it.id }) { mistake ->
                    MistakeCard(
                        mistake = mistake,
                        selected = selectedIds.contains(mistake.id),
                        selectionMode = selectionMode,
                        onClick = {
                            if (selectionMode) {
                                // In selection mode a tap never opens the mistake. Removing the
                                // last selected id also ends selection mode.
                                toggleSelection(selectedIdsState, selectionModeState, mistake.id)
                            } else onOpenMistake(mistake.id, viewModel.personId)
                        }
                    )
                }
            }
            // Covers the list while either flag is set. The busy label wins when both are true.
            if (uiState.isBusy || uiState.isLoading) {
                MistakeBusyOverlay(if (uiState.isBusy) "正在处理" else "正在读取错题")
            }
        }
    }

    // Declared after the scaffold so it is drawn above it.
    if (showDeleteDialog) {
        GlassDialog(
            onDismissRequest = { showDeleteDialog = false },
        ) {
            GlassDialogTitle(title = "删除选中的错题？")
            // The count is read live from selectedIds, so it matches the ids that the confirm
            // action will delete.
            Text(
                "将删除 ${selectedIds.size} 道错题及其图片，此操作无法撤销。",
                modifier = Modifier.padding(top = 10.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Confirm copies the ids before clearing them and closing the dialog. Dismiss only
            // closes the dialog and keeps the selection and selection mode.
            GlassDialogActions(
                confirmText = "删除",
                onConfirm = {
                    viewModel.batchDelete(selectedIds.toList())
                    selectedIds = emptySet()
                    selectionMode = false
                    showDeleteDialog = false
                },
                dismissText = "取消",
                onDismiss = { showDeleteDialog = false },
                destructive = true,
            )
        }
    }
}

// Adds or removes the id; leaving selection mode once nothing is selected.
internal fun toggleSelection(selectedIds: MutableState<Set<String>>, selectionMode: MutableState<Boolean>, id: String) {
    selectedIds.value = if (selectedIds.value.contains(id)) selectedIds.value - id else selectedIds.value + id
    if (selectedIds.value.isEmpty()) selectionMode.value = false
}

/**
 * Renders one mistake as a tappable card. The check indicator appears only in selection mode, and
 * the thumbnail only when the mistake has images.
 */
@Composable
internal fun MistakeCard(
    mistake: Mistake,
    selected: Boolean,
    selectionMode: Boolean,
    onClick: () -> Unit
) {
    GlassCard(
        shape = RoundedCornerShape(20.dp),
        selected = selected,
        onClick = onClick,
        contentPadding = PaddingValues(12.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            if (selectionMode) {
                // The same selected flag drives both this indicator and the card's own selected
                // look.
                GlassCheckIndicator(selected)
                Spacer(Modifier.width(10.dp))
            }
            if (mistake.images.isNotEmpty()) {
                // Only the first image is previewed, however many the mistake has.
                MistakeImagePreview(mistake.images.first().cleanPath, Modifier.size(66.dp), 400)
                Spacer(Modifier.width(12.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The subject tag is always drawn in its selected style, independent of the
                    // card's selection.
                    GlassTag(mistake.subject, selected = true)
                    Spacer(Modifier.width(6.dp))
                    // Blank knowledge is skipped entirely, leaving just the subject tag in this
                    // row.
                    if (mistake.knowledge.isNotBlank()) {
                        Text(
                            mistake.knowledge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                // Limited to two lines, with an ellipsis when longer.
                Text(
                    mistakeTitle(mistake),
                    modifier = Modifier.padding(top = 7.dp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium
                )
                Row(modifier = Modifier.padding(top = 7.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Only STATUS_MASTERED counts as mastered. Every other value is shown as
                    // pending review in the error color.
                    Text(
                        if (mistake.status == STATUS_MASTERED) "已掌握" else "待复习",
                        color = if (mistake.status == STATUS_MASTERED) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Spacer(Modifier.width(8.dp))
                    // createdAt is read as epoch milliseconds by Date. Locale.CHINA sets the
                    // locale only, and the date is formatted in the device's default time zone, so
                    // 0 may show as 1969-12-31 or 1970-01-01.
                    Text(
                        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(mistake.createdAt)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // A second mastered cue at the trailing edge. Unlike the indicator, it carries a
            // content description for accessibility.
            if (mistake.status == STATUS_MASTERED) {
                Icon(
                    Icons.Default.Check,
                    contentDescription = "已掌握",
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
