/*
 * Holds three required strings, username, email and password, each under a JSON key of the same
 * name.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter=true)
data class RegisterRequestDto(
    @Json(name="username") val username: String,
    @Json(name="email") val email: String,
    @Json(name="password") val password: String,
)
