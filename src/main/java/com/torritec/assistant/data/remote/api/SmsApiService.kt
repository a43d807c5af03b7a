/*
 * Retrofit endpoints that post SMS send and check requests as JSON, each decoded into its own
 * response type.
 */
package com.torritec.assistant.data.remote.api

import com.torritec.assistant.data.remote.dto.SmsCheckRequest
import com.torritec.assistant.data.remote.dto.SmsCheckResponse
import com.torritec.assistant.data.remote.dto.SmsSendRequest
import com.torritec.assistant.data.remote.dto.SmsSendResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * SMS API 服务
 */
interface SmsApiService {

    @POST("api/sms/send")
    suspend fun sendSms(@Body request: SmsSendRequest): SmsSendResponse

    /**
     * A rejected status surfaces as an HttpException thrown from this suspend call, not as a
     * response object.
     */
    @POST("api/sms/check")
    suspend fun checkSms(@Body request: SmsCheckRequest): SmsCheckResponse
}
