package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json

/**
 * 输入邀请码请求DTO
 */
data class InviteCodeRequest(
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "invite_code") val inviteCode: String
)
