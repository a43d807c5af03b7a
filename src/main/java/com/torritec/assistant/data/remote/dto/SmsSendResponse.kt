package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 发送短信验证码响应
 */
@JsonClass(generateAdapter = true)
data class SmsSendResponse(
    @Json(name = "code") val code: Int,
    @Json(name = "msg") val msg: String   // 消息描述
)
