package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton

/**
 * Text color for a correct answer. Other answered states use the theme primary.
 */
private val CorrectGreen = Color(0xFF2E9E5B)

@Composable
fun BottomActionBar(
    currentIndex: Int,
    totalQuestions: Int,
    isAnswered: Boolean,
    isCorrect: Boolean,
    isLastQuestion: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onConfirm: () -> Unit,
    onUnderstand: () -> Unit,
    onSubmit: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Box(modifier = Modifier.weight(1f)) {
            // Previous and next stay disabled while isAnswered is true, so leaving an answered
            // question goes only through the primary button.
            GlassSecondaryButton(
                text = "上一条",
                onClick = onPrevious,
                modifier = Modifier.fillMaxWidth(),
                enabled = currentIndex > 0 && !isAnswered
            )
        }
        Box(modifier = Modifier.weight(1f)) {
            // With totalQuestions 1 the bound is 0, so this button is disabled at every index.
            // With 0 it is -1, which no index can pass.
            GlassSecondaryButton(
                text = "下一条",
                onClick = onNext,
                modifier = Modifier.fillMaxWidth(),
                enabled = currentIndex < totalQuestions - 1 && !isAnswered
            )
        }
        when {
            // This branch must stay ahead of the plain isAnswered one. Swapped, an answered last
            // question would call onUnderstand and never reach onSubmit.
            isAnswered && isLastQuestion -> Box(modifier = Modifier.weight(1f)) {
                GlassPrimaryButton(
                    text = "完成",
                    onClick = onSubmit,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            isAnswered -> Box(modifier = Modifier.weight(1f)) {
                GlassPrimaryButton(
                    text = if (isCorrect) "下一条" else "继续",
                    onClick = onUnderstand,
                    modifier = Modifier.fillMaxWidth(),
                    contentColor = if (isCorrect) CorrectGreen else MaterialTheme.colorScheme.primary
                )
            }
            else -> Box(modifier = Modifier.weight(1f)) {
                // Before answering, this button always calls onConfirm, whatever its label.
                GlassPrimaryButton(
                    text = if (isLastQuestion) "完成并继续" else "继续",
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
