/*
 * Sends a device's version check through VersionApiService and wraps the outcome in a Result
 * instead of letting errors propagate.
 */
package com.torritec.assistant.data.repository

import com.torritec.assistant.data.remote.api.VersionApiService
import com.torritec.assistant.data.remote.dto.VersionCheckRequestDto
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import com.torritec.assistant.domain.repository.VersionRepository
import javax.inject.Inject

class VersionRepositoryImpl @Inject constructor(
    private val versionApiService: VersionApiService
) : VersionRepository {
    override suspend fun checkVersion(deviceId: String, versionCode: Int): Result<VersionCheckResponseDto> {
        return try {
            val requestDto = VersionCheckRequestDto(deviceId, versionCode)
            val response = versionApiService.checkVersion(requestDto)
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
