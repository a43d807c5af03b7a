package com.torritec.assistant.data.remote.dto

/**
 * Represents the response model for version check API calls.
 *
 * @property success Indicates if the API call was successful
 * @property needs_update Indicates if the app needs an update
 * @property version_code The version code of the latest version
 * @property version_name The version name of the latest version
 * @property download_url The download URL for the latest version
 * @property update_title The title of the update notification
 * @property update_content The content of the update notification
 * @property is_force_update Indicates if the update is mandatory
 */
data class VersionCheckResponseDto(
    val success: Boolean,
    val needs_update: Boolean = false,
    val version_code: Int = 0,
    val version_name: String = "",
    val download_url: String = "",
    val update_title: String = "",
    val update_content: String = "",
    val is_force_update: Boolean = false
)
