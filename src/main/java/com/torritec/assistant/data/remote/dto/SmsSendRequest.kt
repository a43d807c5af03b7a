package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 发送短信验证码请求
 */
@JsonClass(generateAdapter = true)
data class SmsSendRequest(
    @Json(name = "phone") val phone: String
)
