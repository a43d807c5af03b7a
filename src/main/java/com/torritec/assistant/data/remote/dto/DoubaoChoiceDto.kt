/*
 * One returned choice: its index, its message and a finish reason that defaults to null when
 * absent.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DoubaoChoiceDto(
    @Json(name = "index") val index: Int,
    @Json(name = "message") val message: DoubaoMessageDto,
    @Json(name = "finish_reason") val finishReason: String? = null,
)
