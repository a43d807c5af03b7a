package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 试题 DTO（数据传输对象）
 *
 * 用于 API 数据序列化和反序列化。
 */
@JsonClass(generateAdapter = true)
data class QuestionDto(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "content") val content: String,
    @Json(name = "options") val options: List<String>? = null,
    @Json(name = "correct_answer") val correctAnswer: String,
    @Json(name = "explanation") val explanation: String? = null,
    @Json(name = "difficulty") val difficulty: String,
    @Json(name = "category") val category: String,
    @Json(name = "tags") val tags: List<String>,
    @Json(name = "score") val score: Int = 1,
    @Json(name = "question_type") val questionType: String
)
