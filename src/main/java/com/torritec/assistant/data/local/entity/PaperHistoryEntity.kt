package com.torritec.assistant.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 试卷历史记录实体 - 存储在数据库中
 */
@Entity(tableName = "paper_histories")
data class PaperHistoryEntity(
    @PrimaryKey
    val id: String,
    val paperId: String,
    val paperTitle: String,
    val totalScore: Int,
    val userScore: Int,
    val timeUsed: Int,
    val wrongQuestionsJson: String,
    val completedAt: Long
)
