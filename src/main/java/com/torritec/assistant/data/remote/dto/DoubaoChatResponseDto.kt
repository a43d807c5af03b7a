package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 豆包 (Doubao) 聊天响应 DTO。
 */
@JsonClass(generateAdapter = true)
data class DoubaoChatResponseDto(
    @Json(name = "id")
    val id: String,

    @Json(name = "choices")
    val choices: List<DoubaoChoiceDto>,

    @Json(name = "usage")
    val usage: DoubaoUsageDto? = null
)
