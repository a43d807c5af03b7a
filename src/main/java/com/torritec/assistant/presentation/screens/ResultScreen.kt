/*
 * Shows one practice result loaded by ResultViewModel. The screen has a stat row for score, time
 * and wrong count, then the wrong questions, and a bottom bar to return home or practise again. If
 * history is null, the bottom bar is omitted and, once loading ends, a "记录不存在" placeholder is
 * shown. The wrong-question rows come from WrongQuestionsLazyList, the same builder
 * WrongQuestionDialog uses as its LazyColumn content.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.presentation.components.glass.GlassEmptyState
import com.torritec.assistant.presentation.components.glass.GlassFloatingBar
import com.torritec.assistant.presentation.components.glass.GlassLoading
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton
import com.torritec.assistant.presentation.components.glass.GlassStatRow
import com.torritec.assistant.presentation.viewmodel.ResultViewModel

/**
 * 阅读结果页：得分、用时和本次的错题（你的答案与正确答案）
 */
@Composable
fun ResultScreen(
    viewModel: ResultViewModel = hiltViewModel(),
    onNavigateToHome: () -> Unit,
    onRetryPractice: (paperId: String) -> Unit
) {
    val state by viewModel.state.collectAsState()
    // Copying state.history into a local val lets Kotlin smart-cast it to non-null in the branches
    // and lambdas below.
    val history = state.history

    GlassScaffold(
        title = "阅读结果",
        subtitle = history?.paperTitle,
        onBack = onNavigateToHome,
        bottomBar = if (history != null) {
            {
                // The bar exists only when a record is loaded, because the retry action is built
                // from that record.
                GlassFloatingBar {
                    GlassSecondaryButton("返回首页", onNavigateToHome, Modifier.weight(1f))
                    // The retry click handler is a ResultRestartAction object built from the
                    // record and onRetryPractice, not an inline lambda.
                    GlassPrimaryButton("再练一次", ResultRestartAction(history, onRetryPractice), Modifier.weight(1f))
                }
            }
        } else null
    ) { padding ->
        when {
            // isLoading is checked before history, so a null history during loading shows the
            // loader and not the not-found placeholder.
            state.isLoading -> GlassLoading("正在加载结果...", Modifier.padding(padding))
            history == null -> GlassEmptyState(
                title = "记录不存在", icon = Icons.Outlined.Inbox, modifier = Modifier.padding(padding)
            )
            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    // For example, userScore 80, totalScore 100, timeUsed 95 and two wrong
                    // questions show "80/100", "95 秒" and "2 题". timeUsed is shown as a raw number
                    // of seconds.
                    GlassStatRow(listOf(
                        "得分" to "${history.userScore}/${history.totalScore}",
                        "用时" to "${history.timeUsed} 秒",
                        "错题" to "${history.wrongQuestions.size} 题"
                    ))
                }
                // WrongQuestionsLazyList(history) yields LazyListScope content; invoking it with
                // this scope adds its items after the stat row, in the same list.
                WrongQuestionsLazyList(history).invoke(this)
            }
        }
    }
}
