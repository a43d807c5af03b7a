/*
 * Maps one question of a paper to a row of the Room table "questions".
 */
package com.torritec.assistant.data.local.entity

import androidx.room.Entity

/**
 * 题目实体 - 存储在数据库中
 */
@Entity(
    tableName = "questions",
    primaryKeys = ["paperId", "id"]
)
/**
 * The key is paperId and id together, so the same id can appear in different papers; userAnswer
 * and isCorrect default to null.
 */
data class QuestionEntity(
    val id: String,
    val paperId: String,
    val title: String,
    val content: String,
    val options: String? = null, // JSON 格式存储选项列表
    val correctAnswer: String,
    val explanation: String? = null,
    val difficulty: String,
    val category: String,
    val tags: String, // JSON 格式存储标签列表
    val score: Int = 1,
    val questionType: String,
    val userAnswer: String? = null,
    val isCorrect: Boolean? = null
)
