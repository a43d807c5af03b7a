package com.torritec.assistant.domain.repository

import com.torritec.assistant.data.remote.dto.DisplayInfoResponse
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.model.User
import kotlinx.coroutines.flow.Flow

/**
 * 用户仓库接口
 */
interface UserRepository {

    /**
     * 注册设备到服务器
     * @param deviceId 设备唯一标识
     * @param userId 用户ID
     * @param inviteCode 邀请码（可选）
     * @return Result<User> 更新后的用户信息
     */
    suspend fun registerDevice(deviceId: String, userId: String, inviteCode: String? = null): Result<User>

    /**
     * 获取设备信息
     * @param deviceId 设备唯一标识
     * @return Result<User> 设备信息
     */
    suspend fun getDeviceInfo(deviceId: String): Result<User>

    /**
     * 获取当前登录用户
     */
    fun getCurrentUser(): Flow<User?>

    /**
     * 获取展示信息
     * @return Result<DisplayInfoResponse> 展示信息
     */
    suspend fun getDisplayInfo(): Result<DisplayInfoResponse>

    /**
     * 看广告获得奖励试卷
     * @param deviceId 设备唯一标识
     * @return Result<User> 更新后的用户信息
     */
    suspend fun watchAd(deviceId: String): Result<User>

    /**
     * 使用免费AI试卷
     * @return Result<User> 更新后的用户信息
     */
    suspend fun useFreePaper(): Result<User>

    /**
     * 获取邀请码
     * @param deviceId 设备唯一标识
     * @return Result<String> 邀请码
     */
    suspend fun getInviteCode(deviceId: String): Result<String>

    /**
     * 输入邀请码记录
     * @param deviceId 设备唯一标识
     * @param inviteCode 被邀请码
     * @return Result<User> 更新后的用户信息
     */
    suspend fun inputInviteCode(deviceId: String, inviteCode: String): Result<User>

    /**
     * 每日进度汇报
     * @param deviceId 设备唯一标识
     * @param inviteCode 邀请码（可选）
     * @param userId 用户ID（可选）
     * @return Result<User> 更新后的用户信息
     */
    suspend fun getDailyProgress(deviceId: String, inviteCode: String? = null, userId: String? = null): Result<User>
}
