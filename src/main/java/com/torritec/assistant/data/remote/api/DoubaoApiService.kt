/*
 * Declares Retrofit chat endpoints; both post a JSON body and decode the same
 * DoubaoChatResponseDto, differing only in the route and request type.
 */
package com.torritec.assistant.data.remote.api

import com.torritec.assistant.data.remote.dto.DoubaoChatRequestDto
import com.torritec.assistant.data.remote.dto.DoubaoChatResponseDto
import com.torritec.assistant.data.remote.dto.DoubaoChatWithAuthRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 豆包 AI API 服务
 */
interface DoubaoApiService {

    /**
     * No header parameter here, so the request body is the only input sent.
     */
    @POST("api/ai/chat")
    suspend fun chat(@Body request: DoubaoChatRequestDto): DoubaoChatResponseDto

    /** 带认证的豆包对话接口 */
    @POST("api/ai/chat_with_auth")
    suspend fun chatWithAuth(@Body request: DoubaoChatWithAuthRequest): DoubaoChatResponseDto
}
