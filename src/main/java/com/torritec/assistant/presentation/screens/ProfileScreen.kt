/*
 * Shows the profile area as two pages, an account page and an announcement page, which a pill tab
 * bar switches between. Both pages and both dialogs draw from one ProfileUiState collected from
 * ProfileViewModel. ProfileScreen holds the only screen-local state: the selected tab, the
 * snackbar host and the saved flag for the one-time invite dialog. The child composables keep no
 * state; they read the snapshot they are given and report taps through callbacks. Those callbacks
 * become view-model calls for toggling the dialogs, watching an ad, submitting or typing an invite
 * code, logging out and clearing errors. The resulting state comes back through uiState and
 * recomposes the screen. Navigation is delegated entirely to the lambdas the caller passes in.
 */
package com.torritec.assistant.presentation.screens

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.presentation.components.glass.GlassCard
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.presentation.components.glass.GlassDivider
import com.torritec.assistant.presentation.components.glass.GlassEmptyState
import com.torritec.assistant.presentation.components.glass.GlassIconButton
import com.torritec.assistant.presentation.components.glass.GlassListRow
import com.torritec.assistant.presentation.components.glass.GlassPillTabs
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton
import com.torritec.assistant.presentation.components.glass.GlassStatTile
import com.torritec.assistant.presentation.components.glass.GlassTag
import com.torritec.assistant.presentation.components.glass.GlassTextField
import com.torritec.assistant.presentation.components.glass.glassSurface
import kotlinx.coroutines.launch

/**
 * Entry composable that wires the view model to the two pages and the two dialogs. The dialogs are
 * drawn after the scaffold, so they appear over it whenever their state flags are set. Passing
 * showInviteDialog = true opens the invite dialog once on arrival.
 */
@Composable
fun ProfileScreen(
    showInviteDialog: Boolean = false,
    viewModel: ProfileViewModel = hiltViewModel(),
    onNavigateToMyPapers: () -> Unit = ProfileScreenMyPapersNoOp,
    onNavigateToHistory: () -> Unit = ProfileScreenHistoryNoOp,
    onNavigateToSettings: () -> Unit = ProfileScreenSettingsNoOp,
    onNavigateToMistakes: () -> Unit = ProfileScreenMistakesNoOp,
    onNavigateToLogin: () -> Unit = ProfileScreenLoginNoOp
) {
    // Every emission of uiState triggers a recomposition. All pages and dialogs below read this
    // same snapshot, so they always agree on flags such as isLoggedIn or errorMessage.
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The MutableState object itself is kept so it can be handed to ProfileScreenTabChange. It
    // uses plain remember, not rememberSaveable, so the tab starts again at PROFILE when the
    // activity is recreated.
    val selectedTabState = remember { mutableStateOf(ProfileScreenTab.PROFILE) }
    val selectedTab by selectedTabState
    // Remembered with viewModel as the key, so recompositions reuse the same callback object. The
    // same object serves as both the toolbar button's click and AddCountDialog's dismiss.
    val toggleAddCountMenu = remember(viewModel) { ToggleAddCountMenuAction(viewModel) }

    // 根据参数打开邀请码弹窗
    // The flag is saved with this screen's state, so the dialog is opened once per visit with the
    // parameter and not again after rotation or a return to this screen.
    var inviteDialogOpened by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(showInviteDialog) {
        if (showInviteDialog && !inviteDialogOpened) {
            inviteDialogOpened = true
            viewModel.toggleInviteCodeDialog()
        }
    }

    // 错误以一次性 Snackbar 提示，显示后清除
    LaunchedEffect(state.errorMessage) {
        // The effect is keyed on the message text. A different message arriving while a snackbar
        // is showing cancels that showSnackbar call and starts over with the new one. clearError
        // runs only after the snackbar ends. Until then InviteCodeDialog, which reads the same
        // errorMessage, keeps showing it inline as well.
        state.errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    GlassScaffold(
        title = "我的",
        subtitle = "账号、次数与个性化信息",
        actions = {
            GlassIconButton(
                onClick = toggleAddCountMenu,
                icon = {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "增加生成次数",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            )
        },
        snackbarHostState = snackbarHostState
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 胶囊式分段切换
            Box(
                modifier = Modifier
                    .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // selectedIndex comes from the enum ordinal, so the label order here must match
                // the declaration order of ProfileScreenTab, whose ordinal onSelect maps back.
                GlassPillTabs(
                    tabs = listOf("个人信息", "信息展示"),
                    selectedIndex = selectedTab.ordinal,
                    onSelect = remember { ProfileScreenTabChange(selectedTabState) },
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // weight(1f) gives this Box the height left under the tab bar. That bounded height is
            // what lets the verticalScroll inside MainProfileScreen and InfoDisplayScreen scroll
            // instead of measuring without limit.
            Box(modifier = Modifier.weight(1f)) {
                when (selectedTab) {
                    ProfileScreenTab.PROFILE -> MainProfileScreen(
                        uiState = state,
                        onNavigateToMyPapers = onNavigateToMyPapers,
                        onNavigateToHistory = onNavigateToHistory,
                        onNavigateToSettings = onNavigateToSettings,
                        onNavigateToMistakes = onNavigateToMistakes,
                        onNavigateToLogin = onNavigateToLogin,
                        onLogout = remember(viewModel) { LogoutAction(viewModel) }
                    )

                    ProfileScreenTab.INFO_DISPLAY -> InfoDisplayScreen(uiState = state)
                }
            }
        }
    }

    // Visibility depends only on the view-model flag. Closing the dialog by any route goes through
    // toggleAddCountMenu, and the next state emission removes it.
    if (state.showAddCountMenu) {
        AddCountDialog(
            isWatchingAd = state.isWatchingAd,
            onDismiss = toggleAddCountMenu,
            onWatchAd = {
                viewModel.toggleAddCountMenu()
                val activity = context as? Activity
                if (activity != null) {
                    // The menu was already toggled shut above, so the ad flow runs with the dialog
                    // gone. watchAd needs an Activity. LocalContext may be some other Context, in
                    // which case the as? cast gives null and a snackbar is shown instead.
                    viewModel.watchAd(activity)
                } else {
                    // Context 不是 Activity 时无法展示广告
                    scope.launch { snackbarHostState.showSnackbar("当前无法加载广告") }
                }
            },
            onInvite = {
                viewModel.toggleAddCountMenu()
                viewModel.toggleInviteCodeDialog()
            }
        )
    }

    // This flag can also be set by the launch parameter effect above or by the invite row in
    // AddCountDialog. That row toggles the menu off first and then toggles this dialog on.
    if (state.showInviteCodeDialog) {
        InviteCodeDialog(
            uiState = state,
            onDismiss = { viewModel.toggleInviteCodeDialog() },
            onInputChange = { viewModel.updateInputInviteCode(it) },
            onSubmit = { viewModel.submitInviteCode() }
        )
    }
}

/**
 * Only an 11-character string is masked: characters 0 to 2, then four stars, then everything from
 * index 7 on. For example, "13812345678" becomes "138****5678". Any other length, including an
 * empty string, comes back unchanged.
 */
private fun maskPhone(phone: String): String =
    if (phone.length != 11) phone else "${phone.substring(0, 3)}****${phone.substring(7)}"

// --- 增加生成次数选择弹窗 ---
@Composable
private fun AddCountDialog(
    isWatchingAd: Boolean,
    onDismiss: () -> Unit,
    onWatchAd: () -> Unit,
    onInvite: () -> Unit
) {
    // Shows the two ways to earn generations plus a close button, and only forwards taps to the
    // callbacks. isWatchingAd changes only the ad row's subtitle; the row stays clickable while
    // the ad is loading.
    GlassDialog(onDismiss = onDismiss) {
        GlassDialogTitle("增加生成次数")
        Spacer(Modifier.height(6.dp))
        Text(
            "看广告或邀请好友，都能增加 AI 生成次数",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
        Spacer(Modifier.height(16.dp))
        GlassListRow(
            title = "观看广告",
            subtitle = if (isWatchingAd) "广告加载中..." else "看一段短视频，增加生成次数",
            icon = Icons.Default.PlayArrow,
            onClick = onWatchAd
        )
        Spacer(Modifier.height(10.dp))
        GlassListRow(
            title = "邀请用户",
            subtitle = "填写邀请码或分享给朋友",
            icon = Icons.Default.PersonAdd,
            onClick = onInvite
        )
        Spacer(Modifier.height(18.dp))
        GlassSecondaryButton(text = "关闭", onClick = onDismiss, modifier = Modifier.fillMaxWidth())
    }
}

// --- 邀请码弹窗（毛玻璃） ---
@Composable
fun InviteCodeDialog(
    uiState: ProfileUiState,
    onDismiss: () -> Unit,
    onInputChange: (String) -> Unit,
    onSubmit: () -> Unit
) {
    // A success result reaches this dialog through errorMessage too, so the text is inspected. A
    // message containing "成功" is not treated as an error, and any other non-null message is. For
    // example, a message containing "成功" leaves the field unstyled and hides the red line below
    // it.
    val isSuccess = uiState.errorMessage?.contains("成功") == true
    GlassDialog(onDismiss = onDismiss) {
        GlassDialogTitle("邀请用户")
        Spacer(Modifier.height(6.dp))
        Text(
            "邀请码可兑换额外的生成次数",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )

        // The user's own code block is shown only when the state holds a non-empty inviteCode.
        // Otherwise only the input field for someone else's code remains.
        if (uiState.inviteCode.isNotEmpty()) {
            Spacer(Modifier.height(18.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .glassSurface(shape = RoundedCornerShape(18.dp))
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "我的邀请码",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    uiState.inviteCode,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 2.sp
                )
            }
        }

        Spacer(Modifier.height(18.dp))
        // The field is disabled while a submission is in flight, so the submitted text cannot
        // change underneath it. It shows error styling under the same non-success rule as the red
        // message below.
        GlassTextField(
            value = uiState.inputInviteCode,
            onValueChange = onInputChange,
            placeholder = "输入他人的邀请码",
            enabled = !uiState.isSubmittingInviteCode,
            isError = !isSuccess && uiState.errorMessage != null,
            leadingIcon = Icons.Default.ConfirmationNumber
        )
        if (!isSuccess && uiState.errorMessage != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                uiState.errorMessage ?: "",
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp
            )
        }

        // Confirm requires that no submission is running and that the input has visible
        // characters. Input made only of spaces, such as "   ", keeps the button disabled.
        // isLoading mirrors the same submitting flag.
        GlassDialogActions(
            confirmText = "确定",
            onConfirm = onSubmit,
            dismissText = "取消",
            onDismiss = onDismiss,
            confirmEnabled = !uiState.isSubmittingInviteCode && uiState.inputInviteCode.isNotBlank(),
            isLoading = uiState.isSubmittingInviteCode
        )
    }
}

// --- 主个人信息界面 ---
@Composable
fun MainProfileScreen(
    uiState: ProfileUiState,
    onNavigateToMyPapers: () -> Unit,
    onNavigateToHistory: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToMistakes: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onLogout: () -> Unit
) {
    // The account page. It stacks the identity card, the stat tiles, a login or logout button and
    // the navigation card in one scrolling column spaced 14 dp apart. It reads only uiState and
    // raises only the passed callbacks.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(top = 12.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // 身份区
        GlassCard(contentPadding = PaddingValues(22.dp)) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .glassSurface(
                            shape = CircleShape,
                            elevated = true
                        )
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = null,
                        modifier = Modifier.size(34.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                Spacer(Modifier.height(14.dp))
                Text(
                    "设备编号",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(4.dp))
                // A blank friendlyId falls back to "----", so the card keeps its height before the
                // value arrives.
                Text(
                    text = uiState.friendlyId.ifBlank { "----" },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black
                )
                // The logged-in tag shows the phone number through maskPhone, so an 11-digit
                // number never appears in full here.
                if (uiState.isLoggedIn) {
                    Spacer(Modifier.height(10.dp))
                    GlassTag(text = "已登录 ${maskPhone(uiState.phoneNumber)}", selected = true)
                }
                if (uiState.inviteCode.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    GlassTag(text = "邀请码 ${uiState.inviteCode}")
                }
            }
        }

        // 次数与会员
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            GlassStatTile(
                label = "剩余生成次数",
                value = uiState.remainingGenerations.toString(),
                unit = "次",
                modifier = Modifier.weight(1f)
            )
            // VIP status switches both the label and its tint. Non-VIP users get the theme's
            // onSurfaceVariant colour.
            GlassStatTile(
                label = "会员状态",
                value = if (uiState.isVip) "VIP" else "普通",
                modifier = Modifier.weight(1f),
                tint = if (uiState.isVip) Color(0xFFE08A1E) else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Exactly one of the two buttons is shown. Logged-in users get logout, which goes to the
        // view model. Everyone else gets the phone login button, which goes to the caller's
        // navigation.
        if (uiState.isLoggedIn) {
            GlassSecondaryButton(
                text = "退出登录",
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            GlassPrimaryButton(
                text = "手机号登录",
                icon = Icons.Default.Phone,
                onClick = onNavigateToLogin,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // 功能入口
        GlassCard(contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp)) {
            // The four entries appear in a fixed order with a divider between each pair. Each one
            // only calls its navigation lambda; none reads uiState.
            GlassListRow(
                title = "我的内容",
                subtitle = "查看已生成的练习",
                icon = Icons.AutoMirrored.Filled.List,
                showChevron = true,
                onClick = onNavigateToMyPapers
            )
            GlassDivider(modifier = Modifier.padding(horizontal = 12.dp))
            GlassListRow(
                title = "阅读历史",
                subtitle = "回看以往的练习记录",
                icon = Icons.Default.History,
                showChevron = true,
                onClick = onNavigateToHistory
            )
            GlassDivider(modifier = Modifier.padding(horizontal = 12.dp))
            GlassListRow(
                title = "错题记录",
                subtitle = "按人员整理错题本",
                icon = Icons.Default.Assignment,
                showChevron = true,
                onClick = onNavigateToMistakes
            )
            GlassDivider(modifier = Modifier.padding(horizontal = 12.dp))
            GlassListRow(
                title = "系统设置",
                subtitle = "主题、关于与隐私",
                icon = Icons.Default.Settings,
                showChevron = true,
                onClick = onNavigateToSettings
            )
        }
    }
}

// --- 信息展示界面 ---
@Composable
fun InfoDisplayScreen(uiState: ProfileUiState) {
    // The announcement page. hasDisplayInfo alone decides whether the card or the empty state is
    // shown; the title and content strings are not checked for that choice.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(top = 12.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (uiState.hasDisplayInfo) {
            GlassCard(contentPadding = PaddingValues(22.dp)) {
                // Title and content are each skipped when empty. If hasDisplayInfo is true but
                // both strings are empty, the card is drawn with nothing inside.
                if (uiState.displayInfoTitle.isNotEmpty()) {
                    Text(
                        text = uiState.displayInfoTitle,
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    // This gap follows the title only, so content without a title starts at the
                    // card's top padding.
                    Spacer(Modifier.height(10.dp))
                }
                if (uiState.displayInfoContent.isNotEmpty()) {
                    Text(
                        text = uiState.displayInfoContent,
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp
                    )
                }
            }
        } else {
            // The fixed 360 dp box gives the empty state a set area inside the scrolling column,
            // whose height is otherwise unbounded.
            Box(
                modifier = Modifier.fillMaxWidth().height(360.dp),
                contentAlignment = Alignment.TopStart
            ) {
                GlassEmptyState(
                    icon = Icons.Default.Campaign,
                    title = "暂无信息",
                    subtitle = "管理员发布公告后会展示在这里"
                )
            }
        }
    }
}
