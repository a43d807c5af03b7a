/*
 * Renders one wrongly answered question as a rounded card: its title, the user's answer and the
 * correct answer side by side, a score tag and, when present, an explanation panel. The card's red
 * wash and border get stronger when isGlassDark reports a dark theme. The private AnswerBlock
 * gives both answer columns the same label-over-value layout.
 */
package com.torritec.assistant.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torritec.assistant.domain.model.QuestionAnswer
import com.torritec.assistant.presentation.components.glass.GlassTag
import com.torritec.assistant.presentation.components.glass.glassSurface
import com.torritec.assistant.presentation.components.glass.isGlassDark

// Accent colours for the user's wrong answer and the correct answer.
private val WrongTint = Color(0xFFE05B4C)
private val CorrectTint = Color(0xFF2E9E5B)

@Composable
fun WrongQuestionCard(questionAnswer: QuestionAnswer) {
    val dark = isGlassDark()
    // Padding comes last, so it insets only the content. The background and border reuse the 20dp
    // clip shape. Alphas are 0.12/0.35 in dark mode and 0.06/0.22 in light.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
            .glassSurface(RoundedCornerShape(20.dp), shadow = false)
            .background(WrongTint.copy(alpha = if (dark) 0.12f else 0.06f), RoundedCornerShape(20.dp))
            .border(1.dp, WrongTint.copy(alpha = if (dark) 0.35f else 0.22f), RoundedCornerShape(20.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = questionAnswer.questionTitle,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 21.sp,
        )

        // Equal weights split the row into halves, and Top alignment keeps both labels level when
        // the values wrap to different heights.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            AnswerBlock(
                label = "你的答案",
                value = questionAnswer.userAnswerDisplay.ifEmpty {
                    // The formatted display text is used first, then the raw answer, then the "not
                    // answered" placeholder. For example, display "" with userAnswer "B" shows
                    // "B", and both empty shows "未作答".
                    if (questionAnswer.userAnswer.isEmpty()) "未作答" else questionAnswer.userAnswer
                },
                tint = WrongTint,
                modifier = Modifier.weight(1f),
            )
            // This falls back only to the raw correctAnswer, with no placeholder, so if both are
            // empty the value is blank.
            AnswerBlock(
                label = "正确答案",
                value = questionAnswer.correctAnswerDisplay.ifEmpty { questionAnswer.correctAnswer },
                tint = CorrectTint,
                modifier = Modifier.weight(1f),
            )
        }

        // The score is put into the tag text, so score 5 shows "分值 5 分".
        GlassTag("分值 ${questionAnswer.score} 分")

        // The panel is skipped only for null. An empty explanation still shows the "解析" heading.
        questionAnswer.explanation?.let { explanation ->
            Column(
                modifier = Modifier.fillMaxWidth().glassSurface(RoundedCornerShape(16.dp), shadow = false).padding(12.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Text("解析", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(explanation, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 19.sp)
            }
        }
    }
}

/**
 * The caller's modifier carries the row weight. The value is drawn in the given tint below a muted
 * label.
 */
@Composable
private fun AnswerBlock(label: String, value: String, tint: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        Text(value, color = tint, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 2.dp))
    }
}
