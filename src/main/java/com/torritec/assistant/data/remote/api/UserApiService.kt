/*
 * Retrofit endpoints for device registration, usage counting, invite codes, ads, daily progress,
 * display info and feedback. Device routes identify the device either in the path or inside the
 * request body. Every device route decodes into DeviceInfoResponse, so callers read device state
 * from whichever call they made. No method here adds an Authorization header.
 */
package com.torritec.assistant.data.remote.api

import com.torritec.assistant.data.remote.dto.DailyProgressRequest
import com.torritec.assistant.data.remote.dto.DeviceInfoRequest
import com.torritec.assistant.data.remote.dto.DeviceInfoResponse
import com.torritec.assistant.data.remote.dto.DisplayInfoResponse
import com.torritec.assistant.data.remote.dto.FeedbackRequest
import com.torritec.assistant.data.remote.dto.InviteCodeRequest
import com.torritec.assistant.data.remote.dto.WatchAdRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 用户/设备 API 服务
 *
 * 对应后端 device 路由：
 * - POST /api/device/register — 注册设备
 * - GET /api/device/{device_id} — 获取设备信息
 * - POST /api/device/{device_id}/increment — 增加使用次数
 * - GET /api/device/{device_id}/invite_code — 获取邀请码
 * - POST /api/device/input_invite_code — 输入邀请码
 * - POST /api/device/watch_ad — 观看广告
 * - POST /api/device/daily_progress — 每日进度
 * - GET /api/display/info — 获取展示信息
 * - POST /api/feedback — 提交反馈
 */
interface UserApiService {

    @POST("api/device/register")
    suspend fun registerDevice(@Body request: DeviceInfoRequest): DeviceInfoResponse

    /**
     * The device id is URL-encoded into the path segment by Retrofit.
     */
    @GET("api/device/{device_id}")
    suspend fun getDeviceInfo(
        @Path("device_id") deviceId: String
    ): DeviceInfoResponse

    /**
     * A POST with no body; the path id is the only input.
     */
    @POST("api/device/{device_id}/increment")
    suspend fun incrementUsage(
        @Path("device_id") deviceId: String
    ): DeviceInfoResponse

    /**
     * Reuses DeviceInfoResponse, so the invite code is read from that object rather than a
     * dedicated type.
     */
    @GET("api/device/{device_id}/invite_code")
    suspend fun getInviteCode(
        @Path("device_id") deviceId: String
    ): DeviceInfoResponse

    @POST("api/device/input_invite_code")
    suspend fun inputInviteCode(@Body request: InviteCodeRequest): DeviceInfoResponse

    @POST("api/device/watch_ad")
    suspend fun watchAd(@Body request: WatchAdRequest): DeviceInfoResponse

    /**
     * Despite the get prefix this is a POST whose body carries the device, invite and user ids.
     */
    @POST("api/device/daily_progress")
    suspend fun getDailyProgress(@Body request: DailyProgressRequest): DeviceInfoResponse

    @GET("api/display/info")
    suspend fun getDisplayInfo(): DisplayInfoResponse

    /**
     * Decodes the reply as a map of string keys to string values.
     */
    @POST("api/feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): Map<String, String>
}
