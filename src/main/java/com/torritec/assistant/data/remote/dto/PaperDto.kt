package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 试卷 DTO（数据传输对象），字段与 PaperDtoJsonAdapter 读写的 JSON 名一致
 */
@JsonClass(generateAdapter = true)
data class PaperDto(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String? = null,
    @Json(name = "questions") val questions: List<QuestionDto>,
    @Json(name = "total_score") val totalScore: Int,
    @Json(name = "time_limit") val timeLimit: Int? = null,
    @Json(name = "difficulty") val difficulty: String,
    @Json(name = "category") val category: String,
    @Json(name = "tags") val tags: List<String>,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "created_by") val createdBy: String
)
