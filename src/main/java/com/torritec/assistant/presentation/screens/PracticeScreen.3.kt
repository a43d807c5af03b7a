package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.presentation.components.glass.GlassTag
import com.torritec.assistant.utils.StringUtils

private val CorrectGreen = Color(0xFF2E9E5B)

@Composable
fun QuestionContent(
    question: Question,
    currentIndex: Int,
    selectedOptions: Set<Int>,
    userAnswer: String?,
    isSubmitted: Boolean,
    isAnswered: Boolean,
    isCorrect: Boolean,
    showExplanation: Boolean,
    onOptionSelect: (Int) -> Unit,
    onFillBlankAnswerChange: (String) -> Unit
) {
    val scrollState = rememberScrollState()

    // Both padding modifiers come after verticalScroll, so they pad the scrolled content: 20dp on
    // each side, 4dp on top and 28dp at the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 20.dp, vertical = 0.dp)
            .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Question number + AI tag row
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // currentIndex is zero-based, so index 0 is shown as "第 1 题".
            Text(
                text = "第 ${currentIndex + 1} 题",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            // "AI 生成" 标签
            GlassTag("AI 生成", Modifier, true)
        }

        // Question title
        Text(
            text = cleanQuestionTitle(question.title),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 25.sp,
        )

        // Skipping an empty body also skips its 14dp spacedBy gap.
        if (question.content.isNotEmpty()) {
            Text(
                text = question.content,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                lineHeight = 22.sp,
            )
        }

        // ── Options / Input ──────────────────────────────────────────────────
        when (question.type) {
            QuestionType.SINGLE_CHOICE -> {
                val options = question.options ?: emptyList()
                // Single choice reads only the first selected index; an empty set means nothing is
                // selected.
                SingleChoiceOptions(
                    options,
                    selectedOptions.firstOrNull(),
                    if (isAnswered && showExplanation) question.correctAnswer.toIntOrNull() else null,
                    isAnswered && showExplanation,
                    onOptionSelect,
                )
            }

            QuestionType.TRUE_FALSE -> {
                TrueFalseOptions(
                    selectedOptions.firstOrNull(),
                    if (isAnswered && showExplanation) {
                        // correctAnswer may be an index or 对/正确 (0) / 错/错误 (1)
                        val ca = question.correctAnswer.trim()
                        // A value that is neither one of these words nor an integer gives null, so
                        // no option is marked correct.
                        when {
                            ca == "对" || ca == "正确" -> 0
                            ca == "错" || ca == "错误" -> 1
                            else -> ca.toIntOrNull()
                        }
                    } else null,
                    isAnswered && showExplanation,
                    onOptionSelect,
                )
            }

            QuestionType.MULTIPLE_CHOICE -> {
                // The indices are always parsed but only passed on once the question is answered
                // and the explanation is shown.
                val correctIndices = StringUtils.parseAnswerToIndices(question.correctAnswer.trim())
                val options = question.options ?: emptyList()
                MultipleChoiceOptions(
                    options,
                    selectedOptions,
                    if (isAnswered && showExplanation) correctIndices else emptyList(),
                    isAnswered && showExplanation,
                    onOptionSelect,
                )
            }

            // A non-empty correctAnswerContent is joined with ", " and takes priority. The raw
            // correctAnswer is the fallback only once answered with the explanation shown.
            QuestionType.FILL_BLANK -> {
                FillBlankInput(
                    userAnswer ?: "",
                    question.correctAnswerContent
                        ?.takeIf { it.isNotEmpty() }
                        ?.joinToString(", ")
                        ?: if (isAnswered && showExplanation) question.correctAnswer else null,
                    isAnswered && showExplanation,
                    onFillBlankAnswerChange,
                )
            }
        }

        // ── Correct answer banner ────────────────────────────────────────────
        if (isAnswered && showExplanation && question.type != QuestionType.FILL_BLANK) {
            // null 表示没有有效的正确答案内容
            val correctText = question.correctAnswerContent
                ?.takeIf { it.isNotEmpty() }
                ?.joinToString(", ")
                ?: when (question.type) {
                    // A non-numeric correctAnswer maps to -1, and getOrNull gives null for it or
                    // any out-of-range index, so no banner appears.
                    QuestionType.SINGLE_CHOICE -> question.options?.getOrNull(question.correctAnswer.toIntOrNull() ?: -1)
                        ?: null
                    QuestionType.TRUE_FALSE -> question.options?.getOrNull(question.correctAnswer.toIntOrNull() ?: -1)
                        ?: null
                    QuestionType.MULTIPLE_CHOICE -> {
                        val options = question.options ?: emptyList()
                        // With options [A, B, C], "0,2" gives "A, C". Entries with surrounding
                        // spaces fail toIntOrNull and are dropped, as are out-of-range indices.
                        question.correctAnswer.split(",").mapNotNull { it.toIntOrNull() }
                            .filter { it in options.indices }
                            .joinToString(", ") { options[it] }
                            .takeIf { it.isNotEmpty() }
                    }
                    QuestionType.FILL_BLANK -> question.correctAnswer.takeIf { it.isNotEmpty() }
                }
            // The banner is shown only when some correct text could be resolved.
            if (correctText != null) {
                AnswerBanner("答案：$correctText", CorrectGreen)
            }
        }

        // ── Explanation ──────────────────────────────────────────────────────
        if (isAnswered && showExplanation) {
            // This is reached only when showExplanation is true, so it always passes true.
            ExplanationSection(question.explanation, showExplanation)
        }
    }
}
