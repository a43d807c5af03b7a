/*
 * Shows one paper from PaperDetailViewModel and lets the user browse its questions, open a past
 * attempt and delete the paper. The view model's state flow drives the body, which shows a
 * loading, error, not-found or content view, and also decides whether the delete confirmation is
 * visible. Three remembered local states control the action menu, the question list and the
 * selected history record. Deletion runs in order: a menu choice toggles the view model's dialog
 * flag, confirming calls deletePaper, and the isDeleted flag that follows triggers onBack.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.presentation.components.glass.GlassCard
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.presentation.components.glass.GlassDivider
import com.torritec.assistant.presentation.components.glass.GlassEmptyState
import com.torritec.assistant.presentation.components.glass.GlassIconButton
import com.torritec.assistant.presentation.components.glass.GlassListRow
import com.torritec.assistant.presentation.components.glass.GlassLoading
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassTag
import com.torritec.assistant.presentation.components.glass.glassSurface
import com.torritec.assistant.presentation.viewmodel.PaperDetailState
import com.torritec.assistant.presentation.viewmodel.PaperDetailViewModel
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * 内容详情页
 */
@Composable
fun PaperDetailScreen(
    viewModel: PaperDetailViewModel = hiltViewModel(),
    onStartPractice: (String) -> Unit,
    onBack: () -> Unit
) {
    // Collecting the flow as Compose state makes every new emission recompose the screen, so each
    // branch below always reads the latest snapshot.
    val uiState by viewModel.state.collectAsState()
    // These flags use remember, not rememberSaveable, so they survive recomposition but reset when
    // the activity is recreated.
    val showMenu = remember { mutableStateOf(false) }
    val showQuestionsList = remember { mutableStateOf(false) }
    // A non-null value shows WrongQuestionDialog for that record, and dismissing it sets the value
    // back to null.
    val selectedHistory = remember { mutableStateOf<PaperHistory?>(null) }

    val isDeleted = uiState.isDeleted
    // Keying the effect on isDeleted restarts it only when the flag changes, so onBack runs once
    // when deletion completes rather than on every recomposition.
    LaunchedEffect(isDeleted) {
        if (isDeleted) {
            onBack()
        }
    }

    // The view model owns this dialog's visibility. Dismissing calls the same toggle that opened
    // it. Confirming only calls deletePaper, and closing the screen is left to the isDeleted
    // effect above.
    if (uiState.showDeleteDialog) {
        DeletePaperDialog(
            onConfirm = { viewModel.deletePaper() },
            onDismiss = { viewModel.toggleDeleteDialog() }
        )
    }

    if (showMenu.value) {
        GlassDialog(onDismiss = { showMenu.value = false }) {
            GlassDialogTitle(title = "内容操作")
            Spacer(modifier = Modifier.height(14.dp))
            // The menu is closed before the list is opened, so the two dialogs never stack.
            GlassListRow(
                title = "查看内容",
                subtitle = "浏览全部题目",
                leadingIcon = Icons.AutoMirrored.Filled.List,
                onClick = {
                    showMenu.value = false
                    showQuestionsList.value = true
                }
            )
            Spacer(modifier = Modifier.height(10.dp))
            // This hands control over to the view model: the local menu closes and the view
            // model's delete-dialog flag is toggled on.
            GlassListRow(
                title = "删除内容",
                subtitle = "删除后无法恢复",
                leadingIcon = Icons.Default.Delete,
                accentColor = MaterialTheme.colorScheme.error,
                onClick = {
                    showMenu.value = false
                    viewModel.toggleDeleteDialog()
                }
            )
        }
    }

    if (showQuestionsList.value) {
        // If the paper is still null, the flag stays true but nothing is drawn, so the list
        // appears on its own once a paper arrives.
        uiState.paper?.let { paper ->
            QuestionsListDialog(
                questions = paper.questions,
                onDismiss = { showQuestionsList.value = false }
            )
        }
    }

    selectedHistory.value?.let { history ->
        WrongQuestionDialog(
            history = history,
            onDismiss = { selectedHistory.value = null }
        )
    }

    // The subtitle is null until a paper exists. For example, 20 questions worth 100 in total
    // render as "20 道题 · 100 分".
    GlassScaffold(
        title = "内容详情",
        subtitle = uiState.paper?.let { paper ->
            "${paper.questions.size} 道题 · ${paper.totalScore} 分"
        },
        onBack = onBack,
        actions = {
            GlassIconButton(onClick = { showMenu.value = true }) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Order decides precedence. Loading wins over an error, and an error wins over a
            // missing paper, so a state that has both an error and a paper shows the error.
            when {
                uiState.isLoading -> {
                    GlassLoading(message = "正在加载内容...")
                }

                uiState.error != null -> {
                    GlassEmptyState(
                        title = "加载失败",
                        subtitle = uiState.error,
                        icon = Icons.Default.CloudOff
                    )
                }

                uiState.paper == null -> {
                    GlassEmptyState(
                        title = "内容不存在",
                        subtitle = "这份内容可能已被删除",
                        icon = Icons.Default.SearchOff
                    )
                }

                else -> {
                    // The assertion holds because the previous branch already handled null. A
                    // smart cast is not possible here because uiState is a delegated local.
                    val paper = uiState.paper!!

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            start = 20.dp,
                            top = 8.dp,
                            end = 20.dp,
                            bottom = 24.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // paperDetailContent adds items to this LazyColumn's scope. It receives
                        // the MutableState itself rather than its value, so it can both read the
                        // selected record and set it.
                        paperDetailContent(
                            paper = paper,
                            onStartPractice = onStartPractice,
                            uiState = uiState,
                            selectedHistory = selectedHistory
                        )
                    }
                }
            }
        }
    }
}

/** 题目列表 Dialog */
@Composable
fun QuestionsListDialog(
    questions: List<Question>,
    onDismiss: () -> Unit
) {
    GlassDialog(onDismiss = onDismiss) {
        // The count comes straight from the list size, so 12 questions give the title "题目列表
        // (12题)".
        GlassDialogTitle(title = "题目列表 (${questions.size}题)")
        Spacer(modifier = Modifier.height(14.dp))
        // With heightIn capped at 440.dp plus verticalScroll, the column shrinks to fit short
        // lists and scrolls once it reaches the cap. Every question is composed at once, unlike a
        // lazy list.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 440.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            questions.forEachIndexed { index, question ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .glassSurface(shape = RoundedCornerShape(18.dp))
                        .padding(14.dp),
                    verticalArrangement = Arrangement.Top
                ) {
                    // Numbering is 1-based: the question at index 0 is shown as "1.".
                    Text(
                        text = "${index + 1}. ${question.title}",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // A question with empty content skips both its text and the spacer above it,
                    // so the title sits directly above the options or the score.
                    if (question.content.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = question.content,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                            lineHeight = 19.sp
                        )
                    }
                    question.options?.let { options ->
                        Spacer(modifier = Modifier.height(6.dp))
                        // Option letters come from char arithmetic: index 0 gives 'A' and index 2
                        // gives 'C'. Past index 25 the letters continue into the characters that
                        // follow 'Z'.
                        options.forEachIndexed { optionIndex, option ->
                            Text(
                                text = "${('A' + optionIndex)}. $option",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // The score tag ends every question card, whether or not the question has
                    // content or options.
                    GlassTag(text = "${question.score} 分", isPrimary = true)
                }
            }
        }
        Spacer(modifier = Modifier.height(18.dp))
        GlassDialogActions(
            primaryText = "关闭",
            onPrimaryClick = onDismiss
        )
    }
}

/** 信息行 */
@Composable
fun InfoRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/** 历史成绩记录项 */
@Composable
fun HistoryItem(
    history: PaperHistory,
    onClick: () -> Unit
) {
    // A pass means at least 60% of the total. The threshold is a fractional product, so a total of
    // 15 needs 9.0: a score of 9 passes and 8 fails.
    val isPassed = history.userScore >= (history.totalScore * 0.6)

    GlassCard(
        onClick = onClick,
        contentPadding = PaddingValues(18.dp)
    ) {
        // 成绩 + 日期
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.Bottom) {
                // The score colour reflects the pass check above: primary colour for a pass, error
                // colour for a fail.
                Text(
                    text = "${history.userScore}",
                    color = if (isPassed) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = "/${history.totalScore} 分",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(start = 2.dp, bottom = 3.dp)
                )
            }
            // completedAt is first written as an ISO local date-time string and then passed to
            // formatDateTime. That function re-parses it and shortens it to minute precision,
            // dropping seconds and fractions.
            Text(
                text = formatDateTime(history.completedAt.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }

        Spacer(modifier = Modifier.height(10.dp))
        GlassDivider()
        Spacer(modifier = Modifier.height(10.dp))

        // 详情 tags
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The raw timeUsed value is shown with a seconds label, and no conversion to minutes
            // is done.
            GlassTag(text = "用时 ${history.timeUsed} 秒")
            // The wrong-question count tag always shows, even when the count is 0.
            GlassTag(text = "错题 ${history.wrongQuestions.size} 题", isPrimary = true)
            // The weighted spacer takes up the leftover width, pushing the "查看错题" hint to the
            // right edge.
            Spacer(modifier = Modifier.weight(1f))
            // The hint is plain text, not a button. The whole card responds to onClick whether or
            // not the hint is shown.
            if (history.wrongQuestions.isNotEmpty()) {
                Text(
                    text = "查看错题",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * 格式化日期时间字符串
 */
private fun formatDateTime(isoDateTime: String): String {
    // Any exception from parsing or formatting returns the input string unchanged, so the caller
    // always gets some text back. A new formatter is built on each call.
    return try {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        val dateTime = LocalDateTime.parse(isoDateTime)
        dateTime.format(formatter)
    } catch (_: Exception) {
        isoDateTime
    }
}

/**
 * Confirm and cancel are the only two actions. Tapping outside or cancelling both call onDismiss,
 * and the primary button is styled as destructive.
 */
@Composable
fun DeletePaperDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    GlassDialog(onDismiss = onDismiss) {
        GlassDialogTitle(title = "确认删除")
        Spacer(modifier = Modifier.height(10.dp))
        // The warning text runs straight into the action row, with no spacer between them.
        Text(
            text = "删除后将无法恢复，确定要删除这份内容吗？",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
            lineHeight = 21.sp
        )
        GlassDialogActions(
            primaryText = "删除",
            onPrimaryClick = onConfirm,
            secondaryText = "取消",
            onSecondaryClick = onDismiss,
            isDestructive = true
        )
    }
}
