/*
 * Request body naming a device and a user, with an optional invite code and timestamp that default
 * to null.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceInfoRequest(
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "user_id") val userId: String,
    @Json(name = "invite_code") val inviteCode: String? = null,
    val timestamp: Long? = null
)
