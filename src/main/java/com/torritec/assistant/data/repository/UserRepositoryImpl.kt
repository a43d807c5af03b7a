/*
 * Keeps a local copy of the current user in step with a remote user service. Each operation calls
 * UserApiService and builds a User from the response's VIP flag and remaining generation count. It
 * then writes the same fields to UserDataStore in one saveUserInfo call and stores the row through
 * UserDao. getCurrentUser is the read side: it observes the Dao, so rows written by the other
 * methods reach its collectors. Only registerDevice and getDeviceInfo insert a row; the others
 * call updateUser on an existing one. Every call returns its outcome as Result, and exceptions
 * thrown inside the try blocks become Result.Error.
 */
package com.torritec.assistant.data.repository

import android.util.Log
import com.torritec.assistant.data.local.dao.UserDao
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.local.entity.toDomainModel
import com.torritec.assistant.data.local.entity.toEntity
import com.torritec.assistant.data.remote.api.UserApiService
import com.torritec.assistant.data.remote.dto.DailyProgressRequest
import com.torritec.assistant.data.remote.dto.DeviceInfoRequest
import com.torritec.assistant.data.remote.dto.DisplayInfoResponse
import com.torritec.assistant.data.remote.dto.InviteCodeRequest
import com.torritec.assistant.data.remote.dto.WatchAdRequest
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.model.User
import com.torritec.assistant.domain.repository.UserRepository
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * 用户仓库实现
 * 设计模式：仓库模式
 */
class UserRepositoryImpl @Inject constructor(
    private val userDao: UserDao,
    private val userDataStore: UserDataStore,
    private val userApiService: UserApiService
) : UserRepository {

    /**
     * Converts each emitted entity to the domain model and passes null through, so collectors see
     * null while no current user is stored.
     */
    override fun getCurrentUser(): Flow<User?> {
        return userDao.getCurrentUser().map { it?.toDomainModel() }
    }

    /**
     * The server's success flag is checked before anything is stored, so a rejected registration
     * leaves DataStore and the database untouched.
     */
    override suspend fun registerDevice(
        deviceId: String,
        userId: String,
        inviteCode: String?
    ): Result<User> {
        // Writes go to DataStore first and then Room, so if insertUser throws, DataStore already
        // holds the new values while the caller receives Result.Error.
        return try {
            // The userId argument is sent to the server as user_id.
            val response = userApiService.registerDevice(
                DeviceInfoRequest(
                    deviceId = deviceId,
                    userId = userId,
                    inviteCode = inviteCode,
                    timestamp = System.currentTimeMillis()
                )
            )

            // Log response
            Log.d("UserRepository", "registerDevice response: success=${response.success}, message=${response.message}")
            // The server message is preferred as the error text, and the built-in text is used
            // only when the message is null.
            if (!response.success) return Result.Error(Exception(response.message ?: "设备注册失败"))

            // Create user
            val user = User(
                id = userId,
                username = "用户${userId}",
                email = "${userId}@example.com",
                createdAt = LocalDateTime.now(),
                updatedAt = LocalDateTime.now(),
                isVip = response.isVip ?: false,
                freePaperCount = response.remainingGenerations ?: 10
            )

            // Save entire user info to DataStore in one call; the response message is stored as the invite code
            userDataStore.saveUserInfo(
                deviceId = deviceId,
                userId = userId,
                username = "用户${userId}",
                email = "${userId}@example.com",
                isVip = response.isVip ?: false,
                freePaperCount = response.remainingGenerations ?: 10,
                inviteCode = response.message ?: ""
            )

            // Save to local database
            userDao.insertUser(user.toEntity())

            // Reached only after both the DataStore write and the database insert have returned
            // without throwing.
            Log.d("UserRepository", "registerDevice success, user saved")
            Result.Success(user)
        } catch (e: Exception) {
            Log.e("UserRepository", "registerDevice failed", e)
            Result.Error(e)
        }
    }

    /**
     * Unlike registerDevice, success is not checked here: the User is built from whatever isVip
     * and remainingGenerations the response carries, falling back to false and 10. The userId is
     * read after the network call and becomes "default" when DataStore has none. No inviteCode is
     * passed to saveUserInfo, so that parameter takes its default.
     */
    override suspend fun getDeviceInfo(deviceId: String): Result<User> {
        return try {
            val response = userApiService.getDeviceInfo(deviceId)

            // Use the userId stored in DataStore, falling back to "default"
            val userId = userDataStore.userId.firstOrNull() ?: "default"

            val user = User(
                id = userId,
                username = "用户${userId}",
                email = "${userId}@example.com",
                createdAt = LocalDateTime.now(),
                updatedAt = LocalDateTime.now(),
                isVip = response.isVip ?: false,
                freePaperCount = response.remainingGenerations ?: 10
            )

            // Save entire user info to DataStore in one call
            userDataStore.saveUserInfo(
                deviceId = deviceId,
                userId = userId,
                username = "用户${userId}",
                email = "${userId}@example.com",
                isVip = response.isVip ?: false,
                freePaperCount = response.remainingGenerations ?: 10
            )

            // Save to local database
            userDao.insertUser(user.toEntity())

            Result.Success(user)
        } catch (e: Exception) {
            Log.e("UserRepository", "getDeviceInfo failed", e)
            Result.Error(e)
        }
    }

    /**
     * All identity comes from DataStore rather than from arguments. A missing deviceId or userId
     * becomes "default", and that value is also sent to the server.
     */
    override suspend fun useFreePaper(): Result<User> {
        return try {
            // The deviceId has to be read before the network call, because incrementUsage needs
            // it.
            val deviceId = userDataStore.deviceId.firstOrNull() ?: "default"
            val phone = userDataStore.userId.firstOrNull() ?: "default"
            // The stored invite code is read up front so the full saveUserInfo write below can
            // carry it forward unchanged.
            val inviteCode = userDataStore.inviteCode.firstOrNull()

            val response = userApiService.incrementUsage(deviceId)

            // Here a missing remainingGenerations falls back to 0, not 10 as elsewhere. After a
            // use with no count returned, the cached user has no free papers left.
            val user = User(
                id = phone,
                username = "用户${phone}",
                email = "${phone}@example.com",
                createdAt = LocalDateTime.now(),
                updatedAt = LocalDateTime.now(),
                isVip = response.isVip ?: false,
                freePaperCount = response.remainingGenerations ?: 0
            )

            // Save entire user info to DataStore in one call
            userDataStore.saveUserInfo(
                deviceId = deviceId,
                userId = phone,
                username = "用户${phone}",
                email = "${phone}@example.com",
                isVip = response.isVip ?: false,
                freePaperCount = response.remainingGenerations ?: 0,
                inviteCode = inviteCode
            )

            // This uses update rather than insert, so it changes only a row that is already
            // stored.
            userDao.updateUser(user.toEntity())

            Result.Success(user)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * The request uses the caller's inviteCode and userId, but the stored values take precedence
     * when the local user is rebuilt.
     */
    override suspend fun getDailyProgress(deviceId: String, inviteCode: String?, userId: String?): Result<User> {
        return try {
            val response = userApiService.getDailyProgress(
                DailyProgressRequest(
                    deviceId = deviceId,
                    inviteCode = inviteCode,
                    userId = userId
                )
            )

            // 优先使用DataStore中保存的userId，如果没有则使用传入的userId，再没有则使用default
            val currentPhone = userDataStore.userId.firstOrNull() ?: userId ?: "default"
            // A stored invite code wins over the argument. For example, with "A1" stored and "B2"
            // passed, the request sends "B2" but "A1" is saved back.
            val currentInviteCode = userDataStore.inviteCode.firstOrNull() ?: inviteCode

            val user = User(
                id = currentPhone,
                username = "用户${currentPhone}",
                email = "${currentPhone}@example.com",
                createdAt = LocalDateTime.now(),
                updatedAt = LocalDateTime.now(),
                isVip = response.isVip ?: false,
                freePaperCount = response.remainingGenerations ?: 10
            )

            // Save entire user info to DataStore in one call
            userDataStore.saveUserInfo(
                deviceId = deviceId,
                userId = currentPhone,
                username = "用户${currentPhone}",
                email = "${currentPhone}@example.com",
                isVip = response.isVip ?: false,
                freePaperCount = response.remainingGenerations ?: 10,
                inviteCode = currentInviteCode
            )

            userDao.updateUser(user.toEntity())

            Result.Success(user)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Only a successful response touches local state. On failure, DataStore and the database keep
     * their previous values.
     */
    override suspend fun watchAd(deviceId: String): Result<User> {
        return try {
            val response = userApiService.watchAd(WatchAdRequest(deviceId = deviceId))

            // Success is checked before DataStore is read, so a rejected request does no local
            // reads either.
            if (response.success) {
                val phone = userDataStore.userId.firstOrNull() ?: "default"
                val inviteCode = userDataStore.inviteCode.firstOrNull()

                val user = User(
                    id = phone,
                    username = "用户${phone}",
                    email = "${phone}@example.com",
                    createdAt = LocalDateTime.now(),
                    updatedAt = LocalDateTime.now(),
                    isVip = response.isVip ?: false,
                    freePaperCount = response.remainingGenerations ?: 10
                )

                // Save entire user info to DataStore in one call
                userDataStore.saveUserInfo(
                    deviceId = deviceId,
                    userId = phone,
                    username = "用户${phone}",
                    email = "${phone}@example.com",
                    isVip = response.isVip ?: false,
                    freePaperCount = response.remainingGenerations ?: 10,
                    inviteCode = inviteCode
                )

                // The database update follows the DataStore write, matching the order used by the
                // other methods.
                userDao.updateUser(user.toEntity())
                Result.Success(user)
            } else {
                // The server message is preferred here too, with built-in text used only when it
                // is null.
                Result.Error(Exception(response.message ?: "观看广告失败"))
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * The entered code is sent only to the server and is not stored locally.
     */
    override suspend fun inputInviteCode(deviceId: String, inviteCode: String): Result<User> {
        return try {
            val response = userApiService.inputInviteCode(
                InviteCodeRequest(
                    deviceId = deviceId,
                    inviteCode = inviteCode
                )
            )

            if (response.success) {
                // Get userId from DataStore
                val phone = userDataStore.userId.firstOrNull() ?: "default"
                // The previously stored invite code, not the one just entered, is written back, so
                // the local invite code stays the same after a successful call.
                val existingInviteCode = userDataStore.inviteCode.firstOrNull()

                val user = User(
                    id = phone,
                    username = "用户${phone}",
                    email = "${phone}@example.com",
                    createdAt = LocalDateTime.now(),
                    updatedAt = LocalDateTime.now(),
                    isVip = response.isVip ?: false,
                    freePaperCount = response.remainingGenerations ?: 10
                )

                // Save entire user info to DataStore in one call
                userDataStore.saveUserInfo(
                    deviceId = deviceId,
                    userId = phone,
                    username = "用户${phone}",
                    email = "${phone}@example.com",
                    isVip = response.isVip ?: false,
                    freePaperCount = response.remainingGenerations ?: 10,
                    inviteCode = existingInviteCode
                )

                // The cached VIP flag and free count now reflect the server's response to the
                // entered code.
                userDao.updateUser(user.toEntity())

                Result.Success(user)
            } else {
                // A rejected code returns Result.Error and leaves local state unchanged.
                Result.Error(Exception(response.message ?: "邀请码使用失败"))
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * The code is read from the response's message field, and a null message yields an empty
     * string inside Result.Success rather than an error.
     */
    override suspend fun getInviteCode(deviceId: String): Result<String> {
        return try {
            val response = userApiService.getInviteCode(deviceId)
            Result.Success(response.message ?: "")
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * The response DTO is returned unchanged and nothing is stored locally, so each call goes to
     * the network.
     */
    override suspend fun getDisplayInfo(): Result<DisplayInfoResponse> {
        return try {
            val response = userApiService.getDisplayInfo()
            Result.Success(response)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
