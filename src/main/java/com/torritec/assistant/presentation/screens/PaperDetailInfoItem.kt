/*
 * Renders a card of label and value rows summarising a paper: total score, question count, time
 * limit, difficulty and category.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.presentation.components.glass.GlassCard

@Composable
internal fun LazyItemScope.PaperInfoContent(paper: Paper) {
    GlassCard(padding = PaddingValues(horizontal = 18.dp, vertical = 14.dp)) {
        InfoRow("总分", "${paper.totalScore} 分")
        InfoRow("题目数量", "${paper.questions.size} 题")
        // A null timeLimit shows 不限. Otherwise the minutes are appended, so 30 becomes "30 分钟".
        InfoRow("限时", paper.timeLimit?.let { "$it 分钟" } ?: "不限")
        // The labels must match the difficulty mapping in PaperHeaderContent.
        InfoRow("难度", when (paper.difficulty) { Difficulty.EASY -> "简单"; Difficulty.MEDIUM -> "中等"; Difficulty.HARD -> "困难" })
        InfoRow("分类", paper.category)
    }
}
