/*
 * Renders the paper-creation screen from CreateScreenViewModel's state flow and forwards button,
 * tab and dialog choices to the view model or to the navigation callbacks. Flags in that state
 * decide which of the login, out-of-usage, background-generation, loading and success dialogs
 * appear. state.error is shown once as a snackbar and then cleared. The form body comes from
 * CreateScreenColumnContent, which is built once per view model and given the State object itself,
 * so it can read fresh values without being rebuilt.
 */
package com.torritec.assistant.presentation.screens

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.presentation.components.glass.GlassFloatingBar
import com.torritec.assistant.presentation.components.glass.GlassIconButton
import com.torritec.assistant.presentation.components.glass.GlassListRow
import com.torritec.assistant.presentation.components.glass.GlassLoading
import com.torritec.assistant.presentation.components.glass.GlassPillTabs
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton
import kotlinx.coroutines.launch

/**
 * 创建试卷页：按主题或参考资料生成；登录、次数与频率等检查在 CreateScreenViewModel.onGeneratePaper 中。
 */
@Composable
fun CreateScreen(
    viewModel: CreateScreenViewModel = hiltViewModel(),
    onNavigateToProfile: () -> Unit = CreateScreenProfileNoOp,
    onNavigateToInvite: () -> Unit = CreateScreenInviteNoOp,
    onNavigateToLogin: () -> Unit = {}
) {
    // The State is kept for CreateScreenColumnContent, while its current value in state drives
    // this function's own reads.
    val stateDelegate = viewModel.state.collectAsState()
    val state = stateDelegate.value
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on viewModel only. scope and snackbarHostState are remembered as well, so the objects
    // captured here stay the same for the whole screen.
    val columnContent = remember(viewModel) { CreateScreenColumnContent(viewModel, stateDelegate, scope, snackbarHostState) }

    // 检查未通过或后台生成失败的提示以 Snackbar 显示，显示后清除
    LaunchedEffect(state.error) {
        // showSnackbar suspends until the message is dismissed or times out, and only then is the
        // error cleared. The key turning null restarts the effect with nothing to do, and the same
        // text set again later counts as a new key and is shown again.
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // For VIP users the remaining-count subtitle is replaced by a VIP label.
    GlassScaffold(
        title = "创建内容",
        subtitle = if (state.isVip) "VIP 会员" else "剩余生成次数：${state.remainingFreeGenerations}",
        actions = {
            GlassIconButton(onClick = onNavigateToProfile) { Icon(Icons.Default.Person, contentDescription = "个人中心") }
        },
        snackbarHostState = snackbarHostState,
        bottomBar = {
            GlassFloatingBar {
                // Remembered per view model, so the context captured at first composition stays
                // inside the action.
                GlassPrimaryButton(
                    text = if (state.isGeneratingInBackground) "后台生成中..." else "开始生成",
                    onClick = remember(viewModel) { GeneratePaperAction(context, viewModel) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // 资料模式每次消耗 2 次生成次数
            GlassPillTabs(
                tabs = listOf("主题生成", "资料生成"),
                selectedIndex = state.selectedTab,
                onSelect = remember(viewModel) { TabChangeHandler(viewModel) },
                modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth()
            )
            // Invoked as a member: Compose writes no Function3 bridge for a class that implements a
            // composable function type, so it can't be handed to Column as its content lambda.
            Column(Modifier.weight(1f)) { columnContent(this) }
        }
    }

    // The same dismiss reference handles outside taps and 取消, and LoginRequiredAction receives it
    // together with onNavigateToLogin.
    if (state.showLoginRequiredDialog) {
        CreateMessageDialog("需要登录", "生成试卷前请先使用手机号登录", viewModel::dismissLoginRequiredDialog) {
            GlassDialogActions(
                confirmText = "去登录",
                onConfirm = LoginRequiredAction(onNavigateToLogin, viewModel::dismissLoginRequiredDialog),
                dismissText = "取消",
                onDismiss = viewModel::dismissLoginRequiredDialog
            )
        }
    }

    if (state.showOutOfUsageDialog) {
        CreateMessageDialog("生成次数不足", "看广告或邀请好友，都能增加 AI 生成次数", viewModel::dismissOutOfUsageDialog) {
            // The dialog is closed first in both branches; the snackbar fallback is launched in
            // scope because onClick cannot suspend.
            GlassListRow(title = "观看广告", subtitle = "看一段短视频，增加生成次数", icon = Icons.Default.PlayArrow, onClick = {
                viewModel.dismissOutOfUsageDialog()
                // Context 不是 Activity 时无法展示广告
                (context as? Activity)?.let(viewModel::watchAd)
                    ?: scope.launch { snackbarHostState.showSnackbar("当前无法加载广告") }
            })
            // The dialog flag is cleared before navigating, so the dialog is not still showing on
            // return.
            GlassListRow(title = "邀请好友", subtitle = "填写邀请码或分享给朋友", icon = Icons.Default.PersonAdd, onClick = {
                viewModel.dismissOutOfUsageDialog()
                onNavigateToInvite()
            })
            Spacer(Modifier.height(12.dp))
            GlassSecondaryButton(text = "关闭", onClick = viewModel::dismissOutOfUsageDialog, modifier = Modifier.fillMaxWidth())
        }
    }

    if (state.showBackgroundGenerationDialog) BackgroundGenerationOverlay(viewModel::dismissBackgroundGenerationDialog)
    // The loading dialog ignores back presses and outside taps, and its default onDismiss is
    // CreateLoadingOverlayNoOp, so it disappears only when isLoading turns false.
    if (state.isLoading) CreateLoadingOverlay()

    if (state.showSuccessDialog) {
        CreateMessageDialog("生成成功", "试卷已保存到内容列表，可以开始练习了", viewModel::dismissSuccessDialog) {
            GlassDialogActions(confirmText = "好的", onConfirm = viewModel::dismissSuccessDialog)
        }
    }
}

/** 标题 + 说明 + 操作区的弹窗 */
@Composable
private fun CreateMessageDialog(title: String, message: String, onDismiss: () -> Unit, actions: @Composable ColumnScope.() -> Unit) {
    // The actions slot runs in the dialog's ColumnScope, after the title, the message and the
    // fixed spacing.
    GlassDialog(onDismiss = onDismiss) {
        GlassDialogTitle(title)
        Spacer(Modifier.height(6.dp))
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        actions()
    }
}

/** 后台生成提示：生成在 WorkManager 中继续，关闭弹窗不影响生成 */
@Composable
private fun BackgroundGenerationOverlay(onDismiss: () -> Unit = BackgroundGenerationOverlayNoOp) {
    // Confirm and outside dismissal both call the same onDismiss.
    CreateMessageDialog("正在后台生成", "试卷正在后台生成，可以离开本页，完成后会通知您", onDismiss) {
        GlassDialogActions(confirmText = "知道了", onConfirm = onDismiss)
    }
}

@Composable
private fun CreateLoadingOverlay(onDismiss: () -> Unit = CreateLoadingOverlayNoOp) {
    GlassDialog(onDismiss = onDismiss, dismissOnBackPress = false, dismissOnClickOutside = false) {
        GlassLoading("正在生成试卷...")
    }
}
