package com.torritec.assistant.domain.model

import java.time.LocalDateTime

/**
 * 试卷领域模型
 * 用于表示业务逻辑中的试卷数据
 */
data class Paper(
    val id: String,
    val title: String,
    val description: String? = null,
    val questions: List<Question>,
    val totalScore: Int,
    val timeLimit: Int? = null, // 时间限制
    val difficulty: Difficulty,
    val category: String,
    val tags: List<String>,
    val createdAt: LocalDateTime,
    val createdBy: String
)
