package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.presentation.components.glass.GlassEmptyState
import com.torritec.assistant.presentation.components.glass.GlassFloatingBar
import com.torritec.assistant.presentation.components.glass.GlassLoading
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.viewmodel.PracticeIntent
import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

@Composable
fun PracticeScreen(
    viewModel: PracticeViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onFinish: (String) -> Unit
) {
    val state by viewModel.state.collectAsState()

    val rawPaper = state.paper
    // The title falls back to a fixed label while the paper is loading or missing.
    val title = rawPaper?.title ?: "阅读练习"

    // The subtitle is 1-based. Index 0 of a 10-question paper reads "第 1 / 10 题".
    GlassScaffold(
        title = title,
        subtitle = if (rawPaper != null) "第 ${state.currentQuestionIndex + 1} / ${rawPaper.questions.size} 题" else null,
        onBackClick = onBack,
        actions = {
            if (rawPaper != null) {
                // The timer shows only once a paper is loaded.
                TimerDisplay(timeMillis = state.remainingTime)
            }
        },
        // The bottom bar is only present while the paper is loaded and not yet submitted
        bottomBar = if (!state.isSubmitted && rawPaper != null) {
            {
                GlassFloatingBar {
                    KolibuiRectangularToggle(
                        text = "上一题",
                        selected = false,
                        enabled = state.currentQuestionIndex > 0,
                        onClick = {
                            viewModel.onIntent(PracticeIntent.PreviousQuestion)
                        },
                        width = 90.dp,
                        secondaryClickBg = KolibuiBorder
                    )

                    // The weighted spacer pushes the forward or submit button to the far end of
                    // the bar.
                    Spacer(modifier = Modifier.weight(1f))

                    // Shows "下一题" until the last index. With 5 questions, indexes 0 to 3 show
                    // "下一题" and index 4 shows "提交".
                    if (state.currentQuestionIndex < rawPaper.questions.size - 1) {
                        KolibuiRectangularToggle(
                            text = "下一题",
                            selected = true,
                            enabled = true,
                            onClick = {
                                viewModel.onIntent(PracticeIntent.NextQuestion)
                            },
                            width = 90.dp
                        )
                    } else {
                        // On the last question this button replaces "下一题". It dispatches
                        // SubmitPaper and then calls onFinish with the paper id straight away,
                        // without waiting for state.isSubmitted to change.
                        KolibuiRectangularToggle(
                            text = "提交",
                            selected = true,
                            enabled = true,
                            onClick = {
                                viewModel.onIntent(PracticeIntent.SubmitPaper)
                                onFinish(rawPaper.id)
                            },
                            width = 90.dp,
                            selectedColor = KolibuiGreen,
                            primaryClickFg = KolibuiTextSecondary
                        )
                    }
                }
            }
        } else null
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Loading is checked before the null paper, so the empty state never shows while the
            // paper is still being fetched.
            if (state.isLoading) {
                GlassLoading(text = "正在准备练习...")
            } else if (rawPaper == null) {
                GlassEmptyState(
                    message = "内容不存在",
                    description = "请返回列表重新选择",
                    icon = Icons.Default.Close
                )
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // After submission the navigator is hidden, and only the current question is
                    // shown in its submitted form.
                    if (!state.isSubmitted) {
                        QuestionNavigator(
                            questions = rawPaper.questions,
                            currentIndex = state.currentQuestionIndex,
                            answers = state.answers,
                            onQuestionClick = { index ->
                                viewModel.onIntent(PracticeIntent.JumpToQuestion(index))
                            }
                        )
                    }

                    // Relies on currentQuestionIndex staying within 0 until questions.size. With
                    // an empty question list this lookup throws.
                    val question = rawPaper.questions[state.currentQuestionIndex]
                    QuestionContent(
                        question = question,
                        questionIndex = state.currentQuestionIndex,
                        selectedOptions = state.selectedOptions[question.id] ?: emptySet(),
                        userAnswer = state.answers[question.id],
                        isSubmitted = state.isSubmitted,
                        isCurrentQuestionAnswered = state.isCurrentQuestionAnswered,
                        isCurrentQuestionCorrect = state.isCurrentQuestionCorrect,
                        showExplanation = state.showExplanation,
                        onOptionClick = { index ->
                            val intent = when (question.questionType) {
                                // Single-choice and true/false taps submit the answer at once.
                                // Multiple-choice taps only toggle a selection. Any other type
                                // ignores option taps and answers through onAnswerChange.
                                com.torritec.assistant.domain.model.QuestionType.SINGLE_CHOICE,
                                com.torritec.assistant.domain.model.QuestionType.TRUE_FALSE -> PracticeIntent.SubmitSingleChoiceAnswer(index)
                                com.torritec.assistant.domain.model.QuestionType.MULTIPLE_CHOICE -> PracticeIntent.SelectOption(index)
                                else -> null
                            }
                            intent?.let { viewModel.onIntent(it) }
                        },
                        onAnswerChange = { answer ->
                            viewModel.onIntent(PracticeIntent.UpdateAnswer(question.id, answer))
                        }
                    )
                }
            }
        }
    }
}

private val CorrectGreen = Color(0xFF2E9E5B)
private val WrongRed = Color(0xFFE05B4C)
