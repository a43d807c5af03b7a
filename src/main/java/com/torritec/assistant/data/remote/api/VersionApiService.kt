/*
 * Declares the single Retrofit call that posts a version check request and decodes the reply into
 * VersionCheckResponseDto.
 */
package com.torritec.assistant.data.remote.api

import com.torritec.assistant.data.remote.dto.VersionCheckRequestDto
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 版本检查 API 服务
 *
 * 后端路由: POST /api/version/check
 */
interface VersionApiService {

    @POST("api/version/check")
    suspend fun checkVersion(@Body request: VersionCheckRequestDto): VersionCheckResponseDto
}
