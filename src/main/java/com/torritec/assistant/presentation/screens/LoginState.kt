package com.torritec.assistant.presentation.screens

/**
 * 短信登录界面状态；countdown 为 0 且 canResend 时可再次发送验证码
 */
data class LoginState(
    val phone: String = "",
    val code: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val countdown: Int = 0,
    val canResend: Boolean = true,
    val isLoggedIn: Boolean = false
)
