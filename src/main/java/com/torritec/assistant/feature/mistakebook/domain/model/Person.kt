package com.torritec.assistant.feature.mistakebook.domain.model

/**
 * 人物实体
 */
data class Person(
    val id: String,
    val name: String,
    val grade: String,      // 年级
    val createdAt: Long
)
