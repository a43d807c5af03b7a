package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 豆包 (Doubao) 聊天请求 DTO。
 */
@JsonClass(generateAdapter = true)
data class DoubaoChatRequestDto(
    @Json(name = "model")
    val model: String = "doubao-seed-2-0-lite-260215",

    @Json(name = "messages")
    val messages: List<DoubaoMessageDto>,

    @Json(name = "max_tokens")
    val maxTokens: Int = 32768
)
