/*
 * A startup screen that starts SplashViewModel's initialization and shows its progress. It
 * collects three flows: loadingText for the caption under the spinner, showError to switch to the
 * error view, and errorMessage for that view's text. initialize and retryAfterError both receive
 * isAgreed and onNavigateToMain, so the ViewModel decides whether and when to navigate.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.R
import com.torritec.assistant.presentation.components.glass.GlassBrandMark
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton

/**
 * 启动页：同意协议后注册设备并同步次数与邀请码，完成后进入内容列表；三次失败后显示错误与重试
 */
@Composable
fun SplashScreen(
    isAgreed: Boolean,
    onNavigateToMain: () -> Unit,
    viewModel: SplashViewModel = hiltViewModel()
) {
    val loadingText by viewModel.loadingText.collectAsState()
    val showError by viewModel.showError.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    // 协议同意后才开始初始化
    LaunchedEffect(isAgreed) {
        // Keyed on isAgreed, the effect runs on first composition and again whenever the flag
        // changes. It calls initialize for false as well as true and passes the flag along.
        viewModel.initialize(isAgreed, onNavigateToMain)
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        GlassBrandMark(72.dp)
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // showError picks one of two views, either the error text with a retry button or the
        // spinner with the loading text, so the two never appear together.
        if (showError) {
            Text(errorMessage, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
            // Retry passes the same isAgreed and navigation callback as the first attempt.
            GlassPrimaryButton(text = "重试", onClick = { viewModel.retryAfterError(isAgreed, onNavigateToMain) })
        } else {
            CircularProgressIndicator()
            Text(loadingText, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
