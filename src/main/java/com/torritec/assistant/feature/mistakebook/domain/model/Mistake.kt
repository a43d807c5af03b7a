package com.torritec.assistant.feature.mistakebook.domain.model

// One person, one mistake.
data class Mistake(
    val id: String,
    val personId: String,
    val subject: String,
    val grade: String,
    val knowledge: String,
    val reason: String,
    val images: List<MistakeImage>,
    val stemText: String,
    val wrongAnswer: String,     // student's wrong answer
    val rightAnswer: String,
    val answerSource: String,
    val analysis: String,
    val analysisSource: String,
    val note: String,
    val labelIds: List<String>,
    val status: Int,             // STATUS_PENDING | STATUS_MASTERED
    val createdAt: Long,
    val lastReviewAt: Long,
    val reviewCount: Int,
)
