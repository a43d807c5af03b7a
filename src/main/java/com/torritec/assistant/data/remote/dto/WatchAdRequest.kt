package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 观看广告请求DTO
 */
@JsonClass(generateAdapter = true)
data class WatchAdRequest(
    @Json(name = "device_id") val deviceId: String
)
