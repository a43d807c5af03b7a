/*
 * Runs startup on the splash screen once the user has agreed. It derives device and user ids,
 * registers the device or fetches its existing info, and obtains an invite code. It then saves
 * everything to the user data store and calls the completion callback. Progress text, an error
 * flag and an error message are exposed as state flows for the screen. Any exception counts as a
 * failed attempt and is retried after a delay until the cap is reached; after that the error is
 * shown, and retryAfterError starts a new cycle.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.domain.repository.UserRepository
import com.torritec.assistant.security.SecurityUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * 启动页 ViewModel
 * 处理应用初始化和错误重试逻辑
 */
@HiltViewModel
class SplashViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val userDataStore: UserDataStore,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Failures one and two each schedule a retry after 3000 ms, and the third failure shows the
     * error instead, so a cycle makes at most three attempts.
     */
    companion object {
        private const val MAX_RETRY_COUNT = 3
        private const val RETRY_DELAY_MS = 3000L
    }

    private val _loadingText = MutableStateFlow("每日进步一点点...")
    val loadingText: StateFlow<String> = _loadingText.asStateFlow()

    private val _showError = MutableStateFlow(false)
    val showError: StateFlow<Boolean> = _showError.asStateFlow()

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    /**
     * Failed attempts in the current cycle; reset to zero on success and by retryAfterError.
     */
    private var retryCount = 0

    /**
     * 执行应用初始化
     * @param isAgreed 用户是否已同意协议
     * @param onComplete 初始化完成回调
     */
    fun initialize(isAgreed: Boolean, onComplete: () -> Unit) {
        // Returns without changing any state, so no attempt is counted and the loading text is
        // left as it was.
        if (!isAgreed) {
            // 用户未同意协议，不执行初始化
            return
        }

        viewModelScope.launch {
            try {
                // 1. 获取设备ID
                val deviceId = SecurityUtils.getDeviceId(context)
                val userId = SecurityUtils.generateUserIdFromDeviceId(deviceId)

                _loadingText.value = "正在初始化..."

                // 2. 注册设备（可选）
                val registerResult = userRepository.registerDevice(
                    deviceId = deviceId,
                    userId = userId,
                    inviteCode = null // 启动页不传递邀请码
                )

                // 3. 获取用户信息
                val user = when (registerResult) {
                    is com.torritec.assistant.domain.model.Result.Success -> registerResult.data
                    else -> {
                        // When registration does not succeed, the existing device record is
                        // fetched instead; if both fail, the throw below lands in the catch and
                        // counts as a failed attempt.
                        val userResult = userRepository.getDeviceInfo(deviceId)
                        if (userResult is com.torritec.assistant.domain.model.Result.Success) {
                            userResult.data
                        } else {
                            throw Exception("无法获取设备信息")
                        }
                    }
                }

                // 4. 获取邀请码
                _loadingText.value = "获取邀请码..."
                val inviteCodeResult = userRepository.getInviteCode(deviceId)
                // A failed invite-code request does not fail the attempt: the code already in the
                // data store is used, or a new one is generated if none is stored.
                val inviteCode = when (inviteCodeResult) {
                    is com.torritec.assistant.domain.model.Result.Success -> inviteCodeResult.data
                    else -> {
                        // 如果获取失败，尝试从 DataStore 获取已有的
                        userDataStore.inviteCode.firstOrNull()
                            ?: SecurityUtils.generateInviteCode()
                    }
                }

                // 5. 保存到 DataStore
                _loadingText.value = "保存数据..."
                // The user id doubles as the username, and the VIP flag and free paper count come
                // from whichever of registration or device lookup succeeded.
                userDataStore.saveUserInfo(
                    deviceId = deviceId,
                    userId = userId,
                    username = userId,
                    email = "",
                    phone = null,
                    isVip = user.isVip,
                    freePaperCount = user.freePaperCount,
                    inviteCode = inviteCode
                )

                _loadingText.value = "准备进入..."

                // 重置错误状态
                retryCount = 0
                _showError.value = false

                // 初始化完成
                onComplete()

            } catch (e: Exception) {
                Log.e("SplashViewModel", "初始化失败", e)
                retryCount++

                if (retryCount >= MAX_RETRY_COUNT) {
                    // 达到最大重试次数，显示错误
                    _loadingText.value = "初始化失败"
                    _errorMessage.value = "服务器异常，请等待10分钟后尝试"
                    _showError.value = true
                } else {
                    // 继续重试
                    _loadingText.value = "初始化失败，重试中 ($retryCount/$MAX_RETRY_COUNT)..."
                    // The retry calls initialize again with the same arguments after the delay, so
                    // the count carries over between attempts.
                    retry(isAgreed, onComplete)
                }
            }
        }
    }

    /**
     * 重试初始化
     */
    private fun retry(isAgreed: Boolean, onComplete: () -> Unit) {
        viewModelScope.launch {
            delay(RETRY_DELAY_MS)
            initialize(isAgreed, onComplete)
        }
    }

    /**
     * 错误后重新尝试
     */
    fun retryAfterError(isAgreed: Boolean, onComplete: () -> Unit) {
        // Clearing the error and zeroing the count before calling initialize gives the user a
        // fresh cycle of up to three attempts.
        _showError.value = false
        retryCount = 0
        initialize(isAgreed, onComplete)
    }
}
