/*
 * Moshi request body for the daily progress call, mapping camelCase fields to snake_case keys.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only deviceId is required; unset optional ids stay null, which Moshi omits from the JSON by
 * default.
 */
@JsonClass(generateAdapter = true)
data class DailyProgressRequest(
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "invite_code") val inviteCode: String? = null,
    @Json(name = "user_id") val userId: String? = null
)
