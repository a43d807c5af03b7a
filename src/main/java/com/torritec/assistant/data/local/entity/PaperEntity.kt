/*
 * Defines the Room row for the papers table, holding a paper's details, its question ids and tags
 * each as one string, and a nullable user score and completion time.
 */
package com.torritec.assistant.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "papers")
data class PaperEntity(
    @PrimaryKey
    val id: String,
    
    val title: String,
    
    val description: String? = null,
    
    // 题目ID列表
    val questionIds: String,
    
    val totalScore: Int,
    
    val timeLimit: Int? = null,
    
    val difficulty: String,
    
    val category: String,
    
    val tags: String,
    
    val createdAt: Long,
    
    val createdBy: String,
    
    val isCompleted: Boolean = false,
    
    val userScore: Int? = null,
    
    val completedAt: Long? = null
)
