/*
 * Checks a device's version code, returning the response in kotlin.Result rather than the domain
 * Result.
 */
package com.torritec.assistant.domain.repository

import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import kotlin.Result

interface VersionRepository {
    suspend fun checkVersion(deviceId: String, versionCode: Int): Result<VersionCheckResponseDto>
}
