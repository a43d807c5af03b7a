package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 认证响应 DTO
 *
 * 返回格式:
 * { user: {...}, access_token: "...", refresh_token: "..." }
 */
@JsonClass(generateAdapter = true)
data class AuthResponseDto(
    @Json(name = "user") val user: UserDto,
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String? = null
)
