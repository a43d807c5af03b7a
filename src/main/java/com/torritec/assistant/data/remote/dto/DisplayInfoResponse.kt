/*
 * Response with a required success flag and optional id, title, content and active flag, each null
 * when absent.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayInfoResponse(
    val success: Boolean,
    val id: Int? = null,
    val title: String? = null,
    val content: String? = null,
    val is_active: Boolean? = null
)
