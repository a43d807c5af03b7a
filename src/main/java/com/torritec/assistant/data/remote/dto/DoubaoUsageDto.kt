package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 使用情况对象
 */
@JsonClass(generateAdapter = true)
data class DoubaoUsageDto(
    // 提示词消耗的 Token 数量
    @Json(name = "prompt_tokens") 
    val promptTokens: Int, 
    // 最终回复消耗的 Token 数量
    @Json(name = "completion_tokens") 
    val completionTokens: Int, 
    // 总消耗的 Token 数量
    @Json(name = "total_tokens") 
    val totalTokens: Int, 
)
