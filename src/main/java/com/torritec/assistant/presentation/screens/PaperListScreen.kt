/*
 * Shows the papers held in the view model's state flow as one of four views: a loading indicator,
 * an error message, an empty prompt, or a lazy list that starts with a summary row and then has
 * one card per paper. Reading the state through collectAsState recomposes the screen each time the
 * view model emits a new state. Tapping a card passes that paper's id to onPaperClick, and the
 * caller decides where to go. PaperCard lays out a single paper and calls DifficultyChip for its
 * difficulty tag.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.presentation.components.glass.GlassCard
import com.torritec.assistant.presentation.components.glass.GlassEmptyState
import com.torritec.assistant.presentation.components.glass.GlassLoading
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassStatRow
import com.torritec.assistant.presentation.components.glass.GlassTag
import com.torritec.assistant.presentation.viewmodel.PaperListViewModel

@Composable
fun PaperListScreen(
    viewModel: PaperListViewModel = hiltViewModel(),
    onPaperClick: (String) -> Unit
) {
    // The delegated read subscribes this composable to the flow, so each emitted state triggers a
    // recomposition with the new value.
    val state by viewModel.state.collectAsState()

    GlassScaffold(title = "内容列表", subtitle = "选择一份内容开始今天的学习") {
        // Branch order sets priority: loading wins over an error, and an error wins over an empty
        // list. For example, isLoading true with a non-null error still shows the loader, and a
        // failed load with no papers shows the error rather than the empty prompt.
        when {
            // The lambda parameter holds the scaffold's inner padding, and every branch applies it
            // so content stays clear of the title area.
            state.isLoading -> GlassLoading("正在加载内容...", Modifier.padding(it))
            state.error != null -> GlassEmptyState(
                title = "加载失败", description = state.error,
                icon = Icons.Outlined.Inbox, modifier = Modifier.padding(it)
            )
            state.papers.isEmpty() -> GlassEmptyState(
                title = "还没有内容", description = "去「创建」页用 AI 生成第一份学习内容吧",
                icon = Icons.Outlined.Inbox, modifier = Modifier.padding(it)
            )
            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The summary is the first list item and has no key. Its totals are recomputed on
                // each recomposition, so papers with 5, 10 and 0 questions give "3" and "15".
                item {
                    GlassStatRow(listOf(
                        "内容总数" to state.papers.size.toString(),
                        "题目总数" to state.papers.sumOf { p -> p.questions.size }.toString()
                    ))
                }
                // Keying by id ties each card to its paper across list changes. Ids must be
                // unique, because LazyColumn throws on duplicate keys.
                items(state.papers, key = { p -> p.id }) { paper ->
                    PaperCard(paper = paper, onClick = { onPaperClick(paper.id) })
                }
            }
        }
    }
}

@Composable
fun PaperCard(paper: Paper, onClick: () -> Unit) {
    GlassCard(onClick = onClick, padding = PaddingValues(18.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With weight 1f the text column takes all width the arrow leaves over, so long titles
            // wrap and the arrow stays at the end.
            Column(Modifier.weight(1f)) {
                Text(
                    paper.title,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // The description is shown only when it is non-null and not blank. A description
                // of only spaces adds neither text nor the 4dp top gap.
                paper.description?.takeIf { d -> d.isNotBlank() }?.let { desc ->
                    Text(
                        desc,
                        modifier = Modifier.padding(top = 4.dp),
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // The icon has no content description because it is only decorative, and the whole
            // card already handles the click.
            Icon(
                Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            )
        }

        Spacer(Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            DifficultyChip(paper.difficulty)
            GlassTag("${paper.questions.size} 题")
            GlassTag("${paper.totalScore} 分")
            // The weighted spacer pushes the time limit to the row's end. With no time limit, it
            // just fills the leftover space.
            Spacer(Modifier.weight(1f))
            // Rendered with a leading space after the clock icon, so a limit of 30 appears as "
            // 30分钟".
            paper.timeLimit?.let { minutes ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Outlined.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        " ${minutes}分钟",
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

@Composable
fun DifficultyChip(difficulty: Difficulty) {
    // As an expression, the when must cover every Difficulty value, so adding a new value fails
    // compilation until it gets a color and label here.
    val (color, label) = when (difficulty) {
        Difficulty.EASY -> 0xFF2E9E5B to "简单"
        Difficulty.MEDIUM -> 0xFFE08A1E to "中等"
        Difficulty.HARD -> 0xFFE05B4C to "困难"
    }
    // Color(Long) reads the packed ARGB value. Because selected is always true, the chip is always
    // drawn filled in its difficulty color.
    GlassTag(label, selected = true, selectedColor = Color(color))
}
