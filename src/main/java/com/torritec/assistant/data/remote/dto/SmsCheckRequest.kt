/*
 * Holds phone, code and deviceId, all required strings; deviceId maps to the JSON key device_id.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter=true)
data class SmsCheckRequest(
    @Json(name="phone") val phone: String,
    @Json(name="code") val code: String,
    @Json(name="device_id") val deviceId: String,
)
