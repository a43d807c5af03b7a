package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 短信验证码校验响应
 */
@JsonClass(generateAdapter = true)
data class SmsCheckResponse(
    @Json(name = "code") val code: Int,
    @Json(name = "msg") val msg: String,          // 消息描述
    @Json(name = "token") val token: String?,
    @Json(name = "phone") val phone: String?      // 用户手机号
)
