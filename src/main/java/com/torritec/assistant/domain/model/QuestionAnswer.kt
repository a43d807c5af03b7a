package com.torritec.assistant.domain.model

import com.squareup.moshi.JsonClass

/**
 * 用户答题记录
 */
@JsonClass(generateAdapter = true)
data class QuestionAnswer(
    val questionId: String,
    val questionTitle: String,
    val questionIndex: Int = 0,
    val userAnswer: String,
    val correctAnswer: String,
    val userAnswerDisplay: String = "",
    val correctAnswerDisplay: String = "",
    val explanation: String? = null,
    val isCorrect: Boolean,
    val score: Int
)
