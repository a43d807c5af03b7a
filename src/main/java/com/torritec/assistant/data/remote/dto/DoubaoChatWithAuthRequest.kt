/*
 * Request body for a chat call in which model, max_tokens and token fall back to their declared
 * defaults when omitted.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DoubaoChatWithAuthRequest(
    @Json(name = "model") val model: String = "qwen3.6-35b-a3b",
    @Json(name = "messages") val messages: List<DoubaoMessageDto>,
    @Json(name = "max_tokens") val maxTokens: Int = 8192,
    @Json(name = "token") val token: String? = null,
)
