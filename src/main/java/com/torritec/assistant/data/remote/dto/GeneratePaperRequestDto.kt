/*
 * Request body for generating a paper: prompt, category and difficulty are required, and
 * question_count falls back to 100 when omitted.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeneratePaperRequestDto(
    @Json(name = "prompt") val prompt: String,
    @Json(name = "category") val category: String,
    @Json(name = "difficulty") val difficulty: String,
    @Json(name = "question_count") val questionCount: Int = 100
)
