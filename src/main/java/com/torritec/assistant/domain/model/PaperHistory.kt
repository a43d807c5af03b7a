package com.torritec.assistant.domain.model

import java.time.LocalDateTime

/**
 * 试题历史记录领域模型
 */
data class PaperHistory(
    val id: String,
    val paperId: String,
    val paperTitle: String,
    val totalScore: Int,
    val userScore: Int,
    val timeUsed: Int,
    val wrongQuestions: List<QuestionAnswer>,
    val completedAt: LocalDateTime
)
