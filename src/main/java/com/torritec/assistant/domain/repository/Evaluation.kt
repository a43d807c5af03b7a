package com.torritec.assistant.domain.repository

/**
 * 评价结果
 */
data class Evaluation(
    val isCorrect: Boolean,
    val score: Int,
    val feedback: String,
    val correctAnswer: String
)
