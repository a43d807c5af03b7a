/*
 * An SMS-code login form driven by LoginViewModel's state. The two fields and two buttons send
 * edits and actions to the ViewModel, and the screen only renders the resulting LoginState. One
 * effect calls onLoginSuccess when isLoggedIn becomes true. Another shows each error message as a
 * Snackbar and then asks the ViewModel to clear it. The SnackbarHostState is created here and
 * handed to GlassScaffold to host those snackbars.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton
import com.torritec.assistant.presentation.components.glass.GlassTextField

/**
 * 短信验证码登录页：登录成功后调用 onLoginSuccess 离开
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel = hiltViewModel(),
    onLoginSuccess: () -> Unit = {},
    onBack: () -> Unit = {}
) {
    val state by viewModel.state.collectAsState()
    // remember keeps one SnackbarHostState across recompositions; creating a new one each time
    // would drop a snackbar that is being shown.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on isLoggedIn, this effect restarts only when the flag changes, so onLoginSuccess runs
    // once per change from false to true and not on every recomposition.
    LaunchedEffect(state.isLoggedIn) {
        if (state.isLoggedIn) onLoginSuccess()
    }

    // 校验与服务器的错误以一次性 Snackbar 提示，显示后清除
    LaunchedEffect(state.errorMessage) {
        state.errorMessage?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so clearError
            // runs only after it is gone. If errorMessage changes in the meantime, the effect is
            // cancelled and restarted with the new message.
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    GlassScaffold(title = "手机号登录", subtitle = "登录后即可使用 AI 生成", onBack = onBack, snackbarHostState = snackbarHostState) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Each keystroke goes to the ViewModel, and the field shows whatever state.phone then
            // holds, so any filtering done in onPhoneChange is what the user sees.
            GlassTextField(value = state.phone, onValueChange = viewModel::onPhoneChange, placeholder = "请输入手机号", leadingIcon = Icons.Default.Phone)
            GlassTextField(value = state.code, onValueChange = viewModel::onCodeChange, placeholder = "请输入验证码", leadingIcon = Icons.Default.Lock)
            // 倒计时结束前不能重发
            GlassSecondaryButton(
                text = if (state.countdown > 0) "${state.countdown}秒后重发" else "获取验证码",
                onClick = viewModel::sendCode,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.canResend && !state.isLoading
            )
            // Unlike the send-code button, this button takes no enabled flag; loading only changes
            // its label to "请稍候...".
            GlassPrimaryButton(text = if (state.isLoading) "请稍候..." else "登录", onClick = viewModel::login, modifier = Modifier.fillMaxWidth())
        }
    }
}
