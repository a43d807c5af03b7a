/*
 * Retrofit endpoints for listing, fetching and generating papers. Every method takes the
 * Authorization value as an argument and sends it as given, so callers must supply it on each
 * call.
 */
package com.torritec.assistant.data.remote.api

import com.torritec.assistant.data.remote.dto.GeneratePaperRequestDto
import com.torritec.assistant.data.remote.dto.PaperDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 试卷 API 服务
 *
 * 对应后端 paper 路由：
 * - GET /api/papers — 获取试卷列表
 * - GET /api/papers/{id} — 获取试卷详情
 * - POST /api/papers/generate — 生成试卷
 */
interface PaperApiService {

    @GET("api/papers")
    suspend fun getPapers(
        @Header("Authorization") authorization: String
    ): List<PaperDto>

    /**
     * Retrofit URL-encodes the id into the path, so it stays a single segment.
     */
    @GET("api/papers/{id}")
    suspend fun getPaperById(
        @Header("Authorization") authorization: String,
        @Path("id") id: String
    ): PaperDto

    /**
     * Returns the generated paper decoded from the body; non-2xx statuses throw HttpException
     * instead.
     */
    @POST("api/papers/generate")
    suspend fun generatePaper(
        @Header("Authorization") authorization: String,
        @Body request: GeneratePaperRequestDto
    ): PaperDto
}
