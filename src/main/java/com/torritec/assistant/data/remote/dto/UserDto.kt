/*
 * Holds one user record as exchanged with the backend as JSON, with each snake_case key mapped to
 * a property; properties with defaults may be absent from the input.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi load the class named UserDtoJsonAdapter for this type.
 */
@JsonClass(generateAdapter = true)
data class UserDto(
    @Json(name = "id") val id: String,
    @Json(name = "username") val username: String,
    @Json(name = "email") val email: String,
    @Json(name = "avatar_url") val avatarUrl: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "updated_at") val updatedAt: String,
    @Json(name = "is_vip") val isVip: Boolean = false,
    @Json(name = "vip_expire_at") val vipExpireAt: String? = null,
    // 后端字段：免费试卷次数（默认 10）
    @Json(name = "free_paper_count") val freePaperCount: Int = 10
)
