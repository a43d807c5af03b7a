/*
 * Parsed paper content: a required title, an optional description, and questions kept as untyped
 * JSON objects.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeneratedPaperContentDto(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "questions") val questions: List<Map<String, Any>> // Use Map<String, Any> for dynamic JSON
)
