/*
 * Request body for a version check, carrying a device id and a version code.
 */
package com.torritec.assistant.data.remote.dto

data class VersionCheckRequestDto(
    val device_id: String,
    val version_code: Int
)
