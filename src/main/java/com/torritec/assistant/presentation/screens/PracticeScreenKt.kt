package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torritec.assistant.presentation.components.glass.glassSurface
import com.torritec.assistant.presentation.components.glass.isGlassDark

private val CorrectGreen = Color(0xFF2E9E5B)
private val WrongRed = Color(0xFFE05B4C)

// ─────────────────────────────────────────────────────────────────────────────
// 答案提示横幅
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun AnswerBanner(text: String, color: Color) {
    // 亮/暗主题使用不同透明度的低透明填充
    val isDark = isGlassDark()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(color.copy(alpha = if (isDark) 0.22f else 0.12f))
            .border(1.dp, color.copy(alpha = 0.45f), RoundedCornerShape(18.dp))
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// True/False options
// ─────────────────────────────────────────────────────────────────────────────

@androidx.compose.runtime.Composable
fun TrueFalseOptions(
    selectedIndex: Int?,
    correctAnswer: Int?,
    isSubmitted: Boolean,
    onOptionSelect: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Index 0 is "对" and 1 is "错"; selectedIndex and correctAnswer must use this same 0/1
        // order.
        listOf("对", "错").forEachIndexed { index, option ->
            val isSelected = selectedIndex == index
            // After submission the correct option turns green even when it was not chosen, which
            // reveals the answer.
            val isCorrect = isSubmitted && correctAnswer == index
            // Marked wrong only after submission and only on the chosen option; a null
            // correctAnswer makes any choice count as wrong.
            val isWrong = isSubmitted && selectedIndex == index && (correctAnswer == null || correctAnswer != index)
            // Judged states rank above selection, so after submit a chosen option shows red or
            // green instead of the primary color.
            val borderColor = when {
                isWrong -> WrongRed
                isCorrect -> CorrectGreen
                isSelected -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(18.dp))
                    .glassSurface(
                        RoundedCornerShape(18.dp),
                        isSelected && !isSubmitted,
                        false
                    )
                    .then(
                        if (isCorrect || isWrong) {
                            Modifier
                                .background(borderColor.copy(alpha = 0.14f), RoundedCornerShape(18.dp))
                                .border(1.5.dp, borderColor, RoundedCornerShape(18.dp))
                        } else {
                            Modifier
                        }
                    )
                    .clickable(enabled = !isSubmitted, onClick = remember(onOptionSelect, index) { { onOptionSelect(index) } })
                    .padding(vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = option,
                    color = when {
                        // Only options with no selection and no verdict keep the neutral onSurface
                        // text color.
                        isSelected || isCorrect || isWrong -> borderColor
                        else -> MaterialTheme.colorScheme.onSurface
                    },
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
