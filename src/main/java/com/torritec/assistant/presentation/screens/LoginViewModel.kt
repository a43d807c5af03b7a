/*
 * Runs an SMS-code login screen. UI events update one immutable state held in a StateFlow.
 * sendCode checks the phone number and asks the server for a code. login sends the phone, the code
 * and a device id, and gets back a token. Each change replaces the state with a copy, so observers
 * see every step. A code request that succeeds starts a 60-second countdown that controls
 * resending, and a check that succeeds stores the token and sets isLoggedIn.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.remote.api.SmsApiService
import com.torritec.assistant.security.SecurityUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val smsApiService: SmsApiService,
    private val userDataStore: UserDataStore,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Only written here. The UI reads the read-only view below, so all state changes go through
     * this class.
     */
    private val _state = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = _state.asStateFlow()

    fun onPhoneChange(phone: String) {
        _state.value = _state.value.copy(phone = phone)
    }

    fun onCodeChange(code: String) {
        _state.value = _state.value.copy(code = code)
    }

    fun sendCode() {
        viewModelScope.launch {
            val phone = _state.value.phone
            
            // A bad number is rejected locally before any network call, and isLoading is never set
            // on that path.
            if (!isValidPhone(phone)) {
                _state.value = _state.value.copy(errorMessage = "手机号格式不正确")
                return@launch
            }

            // 全局测试手机号，跳过发送
            if (phone == TEST_PHONE) {
                startCountdown()
                _state.value = _state.value.copy(errorMessage = null)
                return@launch
            }

            // Clears any earlier error when the request starts, so the message shown always
            // belongs to the current attempt.
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)

            try {
                val response = smsApiService.sendSms(com.torritec.assistant.data.remote.dto.SmsSendRequest(phone))
                
                // Only code 200 counts as success. Any other code shows the server's msg text as
                // it is.
                if (response.code == 200) {
                    startCountdown()
                    _state.value = _state.value.copy(errorMessage = null)
                } else {
                    _state.value = _state.value.copy(errorMessage = response.msg)
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(errorMessage = "发送失败，请重试")
            } finally {
                // Runs on success, on an error reply and on an exception, so the loading flag
                // never stays set.
                _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    /**
     * Sets countdown to 60 and blocks resending at once, then counts down in its own coroutine so
     * sendCode can finish without waiting.
     */
    private fun startCountdown() {
        _state.value = _state.value.copy(countdown = 60, canResend = false)
        viewModelScope.launch {
            for (i in 60 downTo 1) {
                kotlinx.coroutines.delay(1000)
                // At i = 60 this writes 59 after the first second. At i = 1 it writes 0 and then
                // sets canResend, so resending opens after 60 seconds.
                _state.value = _state.value.copy(countdown = i - 1)
                if (i == 1) {
                    _state.value = _state.value.copy(canResend = true)
                }
            }
        }
    }

    fun login() {
        viewModelScope.launch {
            val phone = _state.value.phone
            val code = _state.value.code

            if (!isValidPhone(phone)) {
                _state.value = _state.value.copy(errorMessage = "手机号格式不正确")
                return@launch
            }

            // Only a minimum length of 4 is checked here. Longer or non-numeric codes are left for
            // the server to judge.
            if (code.length < 4) {
                _state.value = _state.value.copy(errorMessage = "请输入至少4位验证码")
                return@launch
            }

            _state.value = _state.value.copy(isLoading = true, errorMessage = null)

            try {
                val deviceId = SecurityUtils.getDeviceId(context)
                val response = smsApiService.checkSms(
                    com.torritec.assistant.data.remote.dto.SmsCheckRequest(phone, code, deviceId)
                )

                // A 200 reply without a token still counts as a failure and follows the error
                // path.
                if (response.code == 200 && response.token != null) {
                    userDataStore.saveSmsLoginInfo(response.token, phone)
                    _state.value = _state.value.copy(isLoggedIn = true, errorMessage = null)
                } else {
                    val errorMsg = response.msg
                    // Any server message that contains the word for code, or "Code", becomes one
                    // fixed wrong-code message. Other messages pass through unchanged.
                    _state.value = _state.value.copy(
                        errorMessage = if (errorMsg.contains("验证码") || errorMsg.contains("Code")) {
                            "验证码错误"
                        } else {
                            errorMsg
                        }
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(errorMessage = "登录失败，请重试")
            } finally {
                _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    fun clearError() {
        _state.value = _state.value.copy(errorMessage = null)
    }

    private fun isValidPhone(phone: String): Boolean {
        // Needs exactly 11 digits, starting with 1 and then a digit from 3 to 9. So 13812345678
        // matches, while 12812345678 and a 10-digit number do not.
        return phone.matches(Regex("^1[3-9]\\d{9}$"))
    }

    companion object {
        // 全局测试手机号和验证码
        private const val TEST_PHONE = "13000000000"
        private const val TEST_CODE = "TEST_CODE_PLACEHOLDER"
    }
}
