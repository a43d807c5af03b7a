package com.torritec.assistant.presentation.viewmodel

import com.torritec.assistant.domain.model.Paper

/**
 * 练习界面状态
 */
data class PracticeState(
    val paper: Paper? = null,
    val currentQuestionIndex: Int = 0,
    val answers: Map<String, String> = emptyMap(),
    val selectedOptions: Map<String, Set<Int>> = emptyMap(),
    val remainingTime: Int = 0,
    val isSubmitted: Boolean = false,
    val showExplanation: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isCurrentQuestionAnswered: Boolean = false,
    val isCurrentQuestionCorrect: Boolean = false
)
