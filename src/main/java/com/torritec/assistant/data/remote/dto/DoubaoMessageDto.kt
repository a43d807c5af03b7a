package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 消息（Message）对象
 */
@JsonClass(generateAdapter = true)
data class DoubaoMessageDto(
    @Json(name = "role") 
    val role: String, 
    @Json(name = "content") 
    val content: String, 
)
