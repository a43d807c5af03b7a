package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * 单选题选项列表
 */
@Composable
fun SingleChoiceOptions(
    options: List<String>,
    selectedIndex: Int?,
    correctAnswer: Int?,
    isSubmitted: Boolean,
    onOptionSelect: (Int) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        options.forEachIndexed { index, option ->
            val isSelected = selectedIndex == index
            // Correct is shown only after submission, so choosing never reveals the answer. A null
            // correctAnswer marks nothing correct, so any selection then shows as wrong.
            val isCorrect = isSubmitted && correctAnswer == index
            // Only a selected option can be wrong; other unselected options stay neutral.
            val isWrong = isSubmitted && isSelected && !isCorrect

            // Clicks are ignored once submitted, so the graded selection stays on screen.
            OptionCard(
                text = option,
                isSelected = isSelected,
                isCorrect = isCorrect,
                isWrong = isWrong,
                isSubmitted = isSubmitted,
                onClick = { if (!isSubmitted) onOptionSelect(index) }
            )
        }
    }
}

/**
 * 多选题选项列表
 */
@Composable
fun MultipleChoiceOptions(
    options: List<String>,
    selectedIndices: Set<Int>,
    correctAnswers: List<Int>,
    isSubmitted: Boolean,
    onOptionSelect: (Int) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        options.forEachIndexed { index, option ->
            val isSelected = selectedIndices.contains(index)
            // Every correct option is highlighted after submission, including unselected ones,
            // exposing missed answers.
            val isCorrect = isSubmitted && correctAnswers.contains(index)
            val isWrong = isSubmitted && isSelected && !isCorrect

            OptionCard(
                text = option,
                isSelected = isSelected,
                isCorrect = isCorrect,
                isWrong = isWrong,
                isSubmitted = isSubmitted,
                isMultiSelect = true,
                onClick = { if (!isSubmitted) onOptionSelect(index) }
            )
        }
    }
}
