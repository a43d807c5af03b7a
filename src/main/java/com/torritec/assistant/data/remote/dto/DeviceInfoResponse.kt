/*
 * Response holding a required success flag plus an optional message, a remaining generation count
 * and a VIP flag, each null when absent.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceInfoResponse(
    val success: Boolean,
    val message: String? = null,
    @Json(name = "remaining_generations") val remainingGenerations: Int? = null,
    @Json(name = "is_vip") val isVip: Boolean? = null
)
