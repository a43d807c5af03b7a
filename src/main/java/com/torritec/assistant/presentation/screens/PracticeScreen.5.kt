package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torritec.assistant.presentation.components.glass.GlassCard
import com.torritec.assistant.presentation.components.glass.GlassTag
import com.torritec.assistant.presentation.components.glass.GlassTextField

// Answer input for fill-in-the-blank questions and the explanation
// section shown when explanations are enabled.

private val CorrectGreen = Color(0xFF2E9E5B)
private val WrongRed = Color(0xFFE05B4C)

@Composable
fun FillBlankInput(
    answer: String,
    correctAnswer: String?,
    isSubmitted: Boolean,
    onAnswerChange: (String) -> Unit
) {
    // Correctness only counts after submission. Both sides are trimmed and compared ignoring case,
    // so " Abc " matches "abc". A null correctAnswer never matches, so the answer is marked wrong.
    val isCorrect = isSubmitted && answer.trim().equals(correctAnswer?.trim(), ignoreCase = true)

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The lambda also drops edits once submitted, so the answer cannot change after grading
        // even if the field still delivers input.
        GlassTextField(
            value = answer,
            onValueChange = { if (!isSubmitted) onAnswerChange(it) },
            placeholder = "请输入答案",
            enabled = !isSubmitted,
            isError = isSubmitted && !isCorrect
        )

        // Before submission only the field is shown, with no verdict or answer hint.
        if (isSubmitted) {
            Text(
                text = if (isCorrect) "完成！" else "答案: $correctAnswer",
                color = if (isCorrect) CorrectGreen else WrongRed,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
fun ExplanationSection(
    explanation: String?,
    showExplanation: Boolean
) {
    // Both conditions are required: a null explanation renders nothing even when explanations are
    // enabled.
    if (showExplanation && explanation != null) {
        GlassCard(
            contentPadding = PaddingValues(18.dp)
        ) {
            androidx.compose.foundation.layout.Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                GlassTag(text = "解析", isGold = true)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = explanation,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                lineHeight = 21.sp
            )
        }
    }
}
