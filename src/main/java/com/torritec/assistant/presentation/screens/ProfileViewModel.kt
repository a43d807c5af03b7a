/*
 * Keeps a profile screen's state as one immutable ProfileUiState in a StateFlow, replacing it with
 * copy() on each change so the UI always receives a whole snapshot. On creation it fills the
 * device ids synchronously, starts collectors that mirror UserDataStore flows into the state, and
 * fetches display info from UserRepository. Watching a rewarded ad, submitting an invite code and
 * logging out each run in viewModelScope. They report their outcome through errorMessage, which
 * carries success texts as well as failures. The busy flags isWatchingAd and
 * isSubmittingInviteCode are raised before the work and lowered when a Success, an Error or a
 * caught exception ends it.
 */
package com.torritec.assistant.presentation.screens

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.repository.UserRepository
import com.torritec.assistant.security.SecurityUtils
import com.torritec.assistant.utils.AdManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 个人中心ViewModel
 * 处理用户信息展示、邀请码输入、看广告等功能
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userDataStore: UserDataStore,
    private val userRepository: UserRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Every update reads the current value and writes back a modified copy, so each writer changes
     * only its own fields and keeps the rest.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    // 协程Job引用，用于在onCleared时取消
    private var observeUserDataJob: Job? = null
    private var getInviteCodeJob: Job? = null
    private var submitInviteCodeJob: Job? = null
    private var watchAdJob: Job? = null

    /**
     * loadFromDataStore runs first and synchronously, so deviceId and friendlyId are already set
     * in the first state the UI collects. The collectors and the network fetch fill in their
     * fields later.
     */
    init {
        loadFromDataStore()
        observeDataStore()
        // 页面初始化时从后端获取配置信息
        loadDisplayInfo()
    }

    /**
     * 获取后端配置的显示信息
     * 使用字段: success, is_active, title, content
     */
    private fun loadDisplayInfo() {
        viewModelScope.launch {
            // State and saved preferences change only on Success. The Error and Loading branches
            // leave both untouched, so earlier display info stays as it was.
            when (val result = userRepository.getDisplayInfo()) {
                is com.torritec.assistant.domain.model.Result.Success -> {
                    // Display info counts as active only when success is true and the nullable
                    // is_active is exactly true. A null is_active goes to the else branch and
                    // saves an empty, inactive entry.
                    val response = result.data
                    // 检查接口是否成功返回
                    if (response.success && response.is_active == true) {
                        // A missing title or content becomes an empty string, so hasDisplayInfo
                        // can be true while the text is blank.
                        val title = response.title ?: ""
                        val content = response.content ?: ""
                        
                        // 更新 UI 状态
                        _uiState.value = _uiState.value.copy(
                            displayInfoTitle = title,
                            displayInfoContent = content,
                            hasDisplayInfo = true
                        )
                        
                        // 同时保存到本地偏好设置
                        AppPreferencesDataStore(context).saveDisplayInfo(title, content, true)
                    } else {
                        // 接口成功但显示信息未激活
                        AppPreferencesDataStore(context).saveDisplayInfo("", "", false)
                    }
                }
                is com.torritec.assistant.domain.model.Result.Error -> {
                    // 接口调用失败，不做处理
                }
                is com.torritec.assistant.domain.model.Result.Loading -> {
                    // 加载中，不需要处理
                }
            }
        }
    }

    /**
     * Both ids are derived locally through SecurityUtils, with no suspension. friendlyId is
     * computed from deviceId, so the two always describe the same device.
     */
    private fun loadFromDataStore() {
        val deviceId = SecurityUtils.getDeviceId(context)
        val userId = SecurityUtils.generateUserIdFromDeviceId(deviceId)
        _uiState.value = _uiState.value.copy(
            deviceId = deviceId,
            friendlyId = userId
        )
    }

    /**
     * Only the remaining-count collector is kept in observeUserDataJob. The other four collectors
     * are not stored and end only when viewModelScope is cancelled.
     */
    private fun observeDataStore() {
        // 取消之前的收集Job，防止重复收集
        observeUserDataJob?.cancel()
        
        // 观察剩余次数（仅此收集任务保存Job引用）
        observeUserDataJob = viewModelScope.launch {
            // Each emission overwrites just remainingGenerations. This is the only place that
            // field is set, so an ad reward changes it only after UserDataStore emits a new count.
            userDataStore.remainingFreeGenerations.collect { remaining ->
                _uiState.value = _uiState.value.copy(remainingGenerations = remaining)
            }
        }

        // 观察VIP状态
        viewModelScope.launch {
            userDataStore.isVip.collect { isVip ->
                _uiState.value = _uiState.value.copy(isVip = isVip)
            }
        }

        // 观察邀请码
        viewModelScope.launch {
            // A null invite code is shown as an empty string; a null phone number below is handled
            // the same way.
            userDataStore.inviteCode.collect { inviteCode ->
                _uiState.value = _uiState.value.copy(inviteCode = inviteCode ?: "")
            }
        }
        
        // 观察登录状态
        viewModelScope.launch {
            userDataStore.isLoggedIn.collect { isLoggedIn ->
                _uiState.value = _uiState.value.copy(isLoggedIn = isLoggedIn)
            }
        }
        
        // 观察用户手机号
        viewModelScope.launch {
            userDataStore.phoneNumber.collect { phone ->
                _uiState.value = _uiState.value.copy(phoneNumber = phone ?: "")
            }
        }
    }
    
    /**
     * ViewModel 清理时调用
     * 取消所有协程任务，防止内存泄漏
     */
    override fun onCleared() {
        // These explicit cancels run alongside the cancellation viewModelScope already gets when
        // the ViewModel is cleared.
        super.onCleared()
        // 取消所有任务
        observeUserDataJob?.cancel()
        getInviteCodeJob?.cancel()
        submitInviteCodeJob?.cancel()
        watchAdJob?.cancel()
        // 清空 Job 引用
        observeUserDataJob = null
        getInviteCodeJob = null
        submitInviteCodeJob = null
        watchAdJob = null
        com.torritec.assistant.security.SecureLogger.d("ProfileViewModel onCleared - all jobs cancelled")
    }

    /**
     * errorMessage also holds success texts, so this dismisses those messages too.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * Flips the current value. Two quick calls return the menu to its starting state.
     */
    fun toggleAddCountMenu() {
        _uiState.value = _uiState.value.copy(
            showAddCountMenu = !_uiState.value.showAddCountMenu
        )
    }

    fun toggleInviteCodeDialog() {
        _uiState.value = _uiState.value.copy(
            showInviteCodeDialog = !_uiState.value.showInviteCodeDialog
        )
    }

    /**
     * Typing clears any message on display, so a stale error does not stay under new input.
     */
    fun updateInputInviteCode(code: String) {
        _uiState.value = _uiState.value.copy(inputInviteCode = code, errorMessage = null)
    }

    /**
     * 观看广告获得次数
     */
    fun watchAd(activity: Activity) {
        // Ignores a second tap while an ad flow is running. The flag is lowered only inside the
        // callbacks or the coroutine started from them.
        if (_uiState.value.isWatchingAd) return

        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            isWatchingAd = true
        )

        // onRewardEarned starts the server call that grants the reward. onError lowers the flag
        // and shows the error text passed in by AdManager.
        AdManager.showRewardedAd(
            activity = activity,
            onRewardEarned = {
                // 观看完成后调用后端接口
                // 保存Job引用并在onCleared时取消
                watchAdJob?.cancel()
                watchAdJob = viewModelScope.launch {
                    try {
                        // The device id is read again here instead of taken from uiState.deviceId.
                        // Both come from the same SecurityUtils call.
                        val deviceId = SecurityUtils.getDeviceId(context)
                        when (val result = userRepository.watchAd(deviceId)) {
                            is Result.Success -> {
                                // Success is reported through errorMessage with the server's
                                // freePaperCount. For example, a count of 3 produces the success
                                // text ending in 3.
                                _uiState.value = _uiState.value.copy(
                                    errorMessage = "观看广告成功！当前剩余次数：${result.data.freePaperCount}",
                                    isWatchingAd = false
                                )

                                // SecureLogger 输出日志
                                com.torritec.assistant.security.SecureLogger.d("Watch ad success, remaining=${result.data.freePaperCount}")
                            }
                            is Result.Error -> {
                                // The exception's own message is preferred. The fixed retry text
                                // is used only when that message is null.
                                _uiState.value = _uiState.value.copy(
                                    errorMessage = result.exception.message ?: "观看广告失败，请重试",
                                    isWatchingAd = false
                                )
                            }
                            is Result.Loading -> {
                                // 加载中，不需要处理
                            }
                        }
                    } catch (e: Exception) {
                        _uiState.value = _uiState.value.copy(
                            errorMessage = "观看广告失败：${e.message}",
                            isWatchingAd = false
                        )
                    }
                }
            },
            onError = { error ->
                _uiState.value = _uiState.value.copy(
                    errorMessage = error,
                    isWatchingAd = false
                )
            }
        )
    }

    /**
     * 提交邀请码
     */
    fun submitInviteCode() {
        // isBlank also rejects a code made only of spaces. A non-blank code is sent exactly as
        // typed, without trimming.
        if (_uiState.value.inputInviteCode.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入邀请码")
            return
        }

        // 保存Job引用并在onCleared时取消
        submitInviteCodeJob?.cancel()
        // A new submission cancels one still in flight, so only the latest request can update the
        // state.
        submitInviteCodeJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmittingInviteCode = true, errorMessage = null)

            try {
                val deviceId = SecurityUtils.getDeviceId(context)
                // The code is read from the state inside the coroutine, just after the busy flag
                // is set.
                val inviteCode = _uiState.value.inputInviteCode

                // SecureLogger 输出日志
                com.torritec.assistant.security.SecureLogger.d("Submitting invite code: $inviteCode for device: $deviceId")

                // The Loading branch leaves isSubmittingInviteCode set, because no other branch
                // runs for that result.
                when (val result = userRepository.inputInviteCode(deviceId, inviteCode)) {
                    is Result.Success -> {
                        // Success closes the dialog and empties the input, so reopening the dialog
                        // starts blank.
                        _uiState.value = _uiState.value.copy(
                            showInviteCodeDialog = false,
                            inputInviteCode = "",
                            errorMessage = "邀请码使用成功！",
                            isSubmittingInviteCode = false
                        )

                        // SecureLogger 输出成功日志
                        com.torritec.assistant.security.SecureLogger.d("Invite code submitted successfully")
                    }
                    is Result.Error -> {
                        // On Error the dialog and input stay as they were, so the user can edit
                        // the code and resubmit.
                        _uiState.value = _uiState.value.copy(
                            errorMessage = result.exception.message ?: "邀请码使用失败，请重试",
                            isSubmittingInviteCode = false
                        )

                        // SecureLogger 输出错误日志
                        com.torritec.assistant.security.SecureLogger.e("Error submitting invite code", result.exception)
                    }
                    is Result.Loading -> {
                        // 加载中，不需要处理
                    }
                }
            } catch (e: Exception) {
                // A newer submit cancels this one; that is not a failure to show.
                if (e is CancellationException) throw e
                // Exceptions other than cancellation get a fixed message, not e.message, and are
                // logged with their cause.
                _uiState.value = _uiState.value.copy(
                    errorMessage = "邀请码使用失败，请重试",
                    isSubmittingInviteCode = false
                )

                // SecureLogger 输出异常日志
                com.torritec.assistant.security.SecureLogger.e("Exception submitting invite code", e)
            }
        }
    }

    /**
     * 登出
     */
    fun logout() {
        // The state is reset only after userDataStore.logout() returns. The isLoggedIn and
        // phoneNumber collectors may then emit the same values again.
        viewModelScope.launch {
            userDataStore.logout()
            _uiState.value = _uiState.value.copy(
                isLoggedIn = false,
                phoneNumber = ""
            )
        }
    }
}
