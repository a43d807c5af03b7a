package com.torritec.assistant.domain.model

/**
 * 题目领域模型
 */
data class Question(
    val id: String,
    val title: String,
    val content: String,
    val type: QuestionType = QuestionType.SINGLE_CHOICE,
    val options: List<String>? = null,
    val correctAnswer: String,
    val correctAnswerContent: List<String>? = null,
    val explanation: String? = null,
    val difficulty: Difficulty,
    val category: String,
    val tags: List<String>,
    val score: Int = 1
)
