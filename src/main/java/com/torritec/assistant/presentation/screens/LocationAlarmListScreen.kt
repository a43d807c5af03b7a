/*
 * Renders the location alarm list and wires each row's actions to the view model.
 * LocationAlarmListScreen collects alarmListState and picks one of four bodies: loading, error
 * with retry, empty prompt, or a lazy list of AlarmCard rows. Each card turns toggle, delete and
 * reset taps into view model calls and sends row taps to the caller's onAlarmClick. Two local
 * flags control dialogs drawn after the scaffold: the help dialog, built from HelpItemWithSteps
 * sections, and a battery and exact-alarm settings prompt. Once, on entry, a one-off check hands
 * the battery guidance to BatteryOptimizationHelper.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.presentation.components.glass.*
import com.torritec.assistant.utils.BatteryOptimizationHelper

/**
 * 位置闹钟列表页面
 * 显示所有位置闹钟，支持添加、编辑、删除和启用/禁用
 *
 * 进入页面时检查电池优化设置：
 * - 如果有启用且未触发的闹钟，交由 BatteryOptimizationHelper 按需弹出引导对话框
 */
@Composable
fun LocationAlarmListScreen(
    viewModel: LocationAlarmViewModel = hiltViewModel(),
    onAddAlarmClick: () -> Unit,
    onAlarmClick: (LocationAlarm) -> Unit
) {
    // collectAsState recomposes the screen on every emission, so each branch below and every card
    // always reflect the latest list.
    val uiState by viewModel.alarmListState.collectAsState()
    // The Activity-backed context is captured here because BatteryOptimizationHelper needs a
    // Context both to query settings and to start the settings screen.
    val context = LocalContext.current

    /** 电池优化对话框显示状态 */
    var showBatteryOptimizationDialog by remember { mutableStateOf(false) }

    /** 帮助对话框显示状态 */
    var showHelpDialog by remember { mutableStateOf(false) }

    /** 进入页面时检查电池优化设置 */
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once when the screen enters composition and
        // reads the alarms collected at that moment; later list changes do not rerun it. Only
        // alarms that are enabled and not yet triggered count. For example, a list with one
        // disabled alarm and one enabled but triggered alarm gives false, and the helper is not
        // called.
        val hasEnabledAlarms = uiState.alarms.any { it.isEnabled && !it.isTriggered }
        if (hasEnabledAlarms) {
            BatteryOptimizationHelper.showOptimizationDialogIfNeeded(context)
        }
    }

    // The scaffold owns the title bar, the help action and the floating add button; the body
    // lambda receives the bar insets as padding, which every branch applies.
    GlassScaffold(
        title = "位置闹钟",
        subtitle = "到达指定地点，自动提醒",
        topBarActions = {
            GlassIconButton(onClick = { showHelpDialog = true }) {
                Icon(
                    Icons.Default.Info,
                    contentDescription = "使用说明"
                )
            }
        },
        floatingBar = {
            GlassFloatingBar {
                GlassPrimaryButton(text = "添加闹钟", onClick = onAddAlarmClick)
            }
        }
    ) { padding ->
        when {
            // Branch order decides precedence: loading wins over an error, and an error wins over
            // an empty list. So with isLoading true and error set, only the spinner shows; with
            // error set and no alarms, the error view shows, not the empty prompt.
            uiState.isLoading -> {
                GlassLoading(text = "正在加载闹钟...", modifier = Modifier.padding(padding))
            }

            uiState.error != null -> {
                // The error text goes straight into the description, and the retry action asks the
                // view model to load again.
                GlassEmptyState(
                    modifier = Modifier.padding(padding),
                    icon = Icons.Default.Warning,
                    title = "加载失败",
                    description = uiState.error,
                    actionText = "重试",
                    onAction = { viewModel.loadAlarms() }
                )
            }

            // The empty state offers the same onAddAlarmClick as the floating button, so both
            // paths lead to the same add flow.
            uiState.alarms.isEmpty() -> {
                GlassEmptyState(
                    modifier = Modifier.padding(padding),
                    icon = Icons.Default.LocationOn,
                    title = "还没有位置闹钟",
                    description = "到达设定地点时自动提醒，通勤路上不再坐过站",
                    actionText = "添加闹钟",
                    onAction = onAddAlarmClick
                )
            }

            else -> {
                // fillMaxSize plus the scaffold padding fills the space between the bars.
                // contentPadding adds inner margins, and its 24dp bottom gives the last card room
                // above the floating bar.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentPadding = PaddingValues(
                        start = 20.dp,
                        end = 20.dp,
                        top = 8.dp,
                        bottom = 24.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keying items by id keeps each card's state and position tied to its alarm
                    // when the list changes. Compose requires these keys to be unique, so two
                    // alarms with the same id in one list fail at runtime.
                    items(
                        items = uiState.alarms,
                        key = { it.id }
                    ) { alarm ->
                        AlarmCard(
                            alarm = alarm,
                            onClick = { onAlarmClick(alarm) },
                            onToggleEnabled = { viewModel.toggleEnabled(alarm) },
                            onDelete = { viewModel.deleteAlarm(alarm) },
                            onResetTriggered = { viewModel.resetTriggeredStatus(alarm) }
                        )
                    }
                }
            }
        }
    }

    // The help dialog is composed after the scaffold and depends only on showHelpDialog; its
    // dismiss clears the flag set by the info button.
    if (showHelpDialog) {
        LocationAlarmHelpDialog(onDismiss = { showHelpDialog = false })
    }

    // When this flag is set, the dialog reads the current permission state on each recomposition,
    // so its bullets match the settings at the time they are drawn.
    if (showBatteryOptimizationDialog) {
        /** 获取电池优化和精确闹钟权限状态，用于显示提示信息 */
        val isIgnoring = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)
        // Exact-alarm permission exists only from Android 12 (API 31, VERSION_CODES.S); older
        // versions count as allowed, so the exact-alarm bullet never shows there.
        val canExact = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            BatteryOptimizationHelper.canScheduleExactAlarms(context)
        } else {
            true
        }

        GlassDialog(
            onDismiss = { showBatteryOptimizationDialog = false }
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.Warning,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error
                )
                Spacer(modifier = Modifier.width(8.dp))
                GlassDialogTitle("后台运行优化")
            }
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = "为确保位置闹钟能在后台正常运行，请在系统设置中允许以下权限：",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
            // Each bullet appears only for a setting that is missing; if both are granted, only
            // the intro and the closing hint remain.
            if (!isIgnoring) {
                Text(
                    text = "• 允许后台运行/关闭电池优化",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
            if (!canExact) {
                Text(
                    text = "• 允许设置精确闹钟",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
            Text(
                text = "点击「去设置」将打开应用详情页，您可以在「电池」或「权限」中找到相关选项。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
            // Confirming clears the flag before opening settings, so the dialog is already gone
            // when the user comes back; declining or dismissing just clears the flag.
            GlassDialogActions(
                confirmText = "去设置",
                onConfirm = {
                    showBatteryOptimizationDialog = false
                    BatteryOptimizationHelper.openBatteryOptimizationSettings(context)
                },
                dismissText = "暂不设置",
                onDismiss = { showBatteryOptimizationDialog = false }
            )
        }
    }
}

/**
 * 位置闹钟使用说明对话框
 * 显示完整的使用说明，包括权限设置和使用技巧
 */
@Composable
fun LocationAlarmHelpDialog(
    onDismiss: () -> Unit
) {
    // The help content is static: the only input is onDismiss, and both the outside dismiss and
    // the confirm button call it.
    GlassDialog(
        onDismiss = onDismiss
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(8.dp))
            GlassDialogTitle("位置闹钟使用说明")
        }
        Spacer(modifier = Modifier.height(12.dp))
        // A fixed 430dp height with verticalScroll makes the long section list scroll inside the
        // dialog instead of growing with its content, which keeps the header and the confirm
        // button in view.
        Column(
            modifier = Modifier
                .height(430.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The card holds the one-sentence summary, set apart from the setup sections that
            // follow.
            GlassCard(contentPadding = PaddingValues(14.dp)) {
                Text(
                    text = "位置闹钟会在您到达设定地点附近时自动提醒。",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 13.sp
                )
            }

            Text(
                text = "为保证功能正常运行，请确保以下设置已正确配置：",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )

            HorizontalDivider()

            // Sections are separated by dividers and share one layout through HelpItemWithSteps,
            // so adding a topic means adding one more call with a title, description and step
            // list.
            HelpItemWithSteps(
                title = "位置权限设置",
                description = "需要授予应用位置权限才能检测您的位置。",
                steps = listOf(
                    "打开「设置」→「应用管理」→「通勤小工具」",
                    "点击「权限管理」→「位置信息」",
                    "选择「使用应用时允许」或「始终允许」",
                    "建议勾选「精确位置」以提高检测准确度"
                )
            )

            HorizontalDivider()

            HelpItemWithSteps(
                title = "通知权限设置",
                description = "需要通知权限才能接收闹钟提醒。",
                steps = listOf(
                    "打开「设置」→「应用管理」→「通勤小工具」",
                    "点击「通知管理」",
                    "开启「允许通知」开关",
                    "确保「位置闹钟」通知渠道已开启"
                )
            )

            HorizontalDivider()

            HelpItemWithSteps(
                title = "电池优化设置",
                description = "关闭电池优化可以让闹钟唤醒更稳定。",
                steps = listOf(
                    "打开「设置」→「应用管理」→「通勤小工具」",
                    "点击「耗电管理」或「电池」",
                    "选择「允许后台高耗电」或「无限制」",
                    "部分手机可在「设置」→「电池」→「应用耗电管理」中设置"
                )
            )

            HorizontalDivider()

            // This section matches the API 31 check in LocationAlarmListScreen, where exact-alarm
            // permission is only queried on Android 12 and above.
            HelpItemWithSteps(
                title = "精确闹钟权限 (Android 12+)",
                description = "Android 12 及以上系统需要额外权限才能设置精确闹钟。",
                steps = listOf(
                    "打开「设置」→「应用管理」→「通勤小工具」",
                    "点击「闹钟和提醒」",
                    "开启「允许设置闹钟」开关"
                )
            )

            HorizontalDivider()

            HelpItemWithSteps(
                title = "使用技巧",
                description = "以下技巧可以让位置闹钟更加稳定可靠：",
                steps = listOf(
                    "设置合理的触发距离，建议 100-500 米",
                    "选择 GPS 信号良好的位置，避免高楼密集区域",
                    "确保网络连接稳定，地图定位需要网络",
                    "可以先测试一次，确认触发距离是否合适"
                )
            )

            HorizontalDivider()

            HelpItemWithSteps(
                title = "常见问题",
                description = "如果闹钟没有触发，请按以下步骤排查：",
                steps = listOf(
                    "检查位置权限是否已授予",
                    "检查电池优化是否已关闭",
                    "检查精确闹钟权限是否已授予（Android 12+）",
                    "尝试删除闹钟重新创建",
                    "重启 App 后再次尝试"
                )
            )
        }
        // Only a confirm button is supplied, so the dialog has a single action.
        GlassDialogActions(confirmText = "我知道了", onConfirm = onDismiss)
    }
}

/**
 * 使用步骤的帮助项
 * 用于在对话框中显示带符号的步骤列表
 */
@Composable
fun HelpItemWithSteps(
    title: String,
    description: String,
    steps: List<String>
) {
    // The outer column puts 8dp between title, description and the step list; the steps use a
    // tighter 4dp spacing of their own.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = title,
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = description,
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            lineHeight = 18.sp
        )
        Column(
            modifier = Modifier.padding(start = 4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Each step becomes its own row, so an empty steps list renders only the title and
            // description.
            steps.forEach { step ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Top alignment keeps the bullet on the first line of a step that wraps onto
                    // several lines.
                    Text(
                        text = "•",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = step,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        lineHeight = 18.sp
                    )
                }
            }
        }
    }
}

/**
 * 闹钟卡片
 * 显示闹钟信息，包括标题、地址、触发时间、重复日期、启用状态
 */
@Composable
fun AlarmCard(
    alarm: LocationAlarm,
    onToggleEnabled: () -> Unit,
    onDelete: () -> Unit,
    onResetTriggered: () -> Unit,
    onClick: () -> Unit
) {
    // A tap anywhere on the card outside the switch, delete button and reset button triggers
    // onClick, which the list screen maps to onAlarmClick for this alarm.
    GlassCard(onClick = onClick, contentPadding = PaddingValues(16.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            // weight(1f) gives the text column all the width the switch and delete button do not
            // use, so long titles or addresses wrap instead of pushing the controls off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = alarm.title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )

                // The address line is left out only when address is null; an empty string still
                // takes up a row with its top padding.
                if (alarm.address != null) {
                    Text(
                        text = alarm.address,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 3.dp)
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 8.dp)
                ) {
                    // Both tags show text formatted by LocationAlarm itself, so how time and
                    // repeat days look is decided there, not in this card.
                    GlassTag(text = alarm.formatTime())
                    GlassTag(text = alarm.formatDays())
                }
            }

            // The switch ignores the boolean it receives and calls onToggleEnabled, which the list
            // screen maps to viewModel.toggleEnabled(alarm). Because checked is read from
            // alarm.isEnabled, the switch only moves once updated state arrives with the alarm
            // changed.
            GlassSwitch(checked = alarm.isEnabled, onCheckedChange = { onToggleEnabled() })

            Spacer(modifier = Modifier.width(4.dp))

            // Delete calls the callback at once, with no confirmation step inside this card.
            GlassIconButton(onClick = onDelete) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "删除闹钟"
                )
            }
        }

        // The triggered row is added below the main row only while isTriggered is true. It also
        // marks the alarms that the battery check on entry leaves out.
        if (alarm.isTriggered) {
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = "已触发",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.primary
                    )
                }

                // Reset calls onResetTriggered, which the list screen maps to
                // viewModel.resetTriggeredStatus(alarm); the row goes away once the updated alarm
                // arrives with isTriggered false.
                GlassTextButton(text = "重置", onClick = onResetTriggered)
            }
        }
    }
}
