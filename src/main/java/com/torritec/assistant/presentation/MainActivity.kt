/*
 * Drives the app's startup dialog sequence. On first composition it reads the stored agreement
 * flag and either shows the agreement dialog or sets the AMap privacy flags and calls
 * TorritecApplication.initUmengSdk, then steps through the permission dialogs one at a time.
 * dialogState is one MutableState shared by the composable content, checkAndShowNext and the
 * settings-result callback, so only one dialog is set at a time. Each return from system settings
 * re-runs checkAndShowNext to find the next missing permission. A version check runs whenever the
 * agreement value changes, and a force-update response stops permission dialogs from appearing.
 */
package com.torritec.assistant.presentation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocationClient
import com.torritec.assistant.TorritecApplication
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import com.torritec.assistant.data.repository.VersionRepositoryImpl
import com.torritec.assistant.presentation.theme.TorritecAssistantTheme
import com.torritec.assistant.presentation.theme.ThemeManager
import com.torritec.assistant.presentation.theme.ThemePreference
import com.torritec.assistant.utils.BatteryOptimizationHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 主活动
 * 负责应用的入口
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * 应用偏好设置数据存储
     * 用于存储用户协议同意状态
     */
    @Inject
    lateinit var appPreferencesDataStore: AppPreferencesDataStore

    /**
     * 主题管理器
     * 用于管理应用主题偏好设置
     */
    @Inject
    lateinit var themeManager: ThemeManager

    /**
     * 版本检查仓库
     */
    @Inject
    lateinit var versionRepository: VersionRepositoryImpl

    /**
     * 活动创建时的回调
     * 设置内容视图
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt fills the @Inject fields during super.onCreate, so this must run before setContent
        // reads themeManager or the data store.
        super.onCreate(savedInstanceState)

        setContent {
            val logTag = "MainActivity"
            val context = LocalContext.current
            // SYSTEM is the value for the first frame, before the theme flow has emitted anything.
            val themePreference by themeManager.themePreference.collectAsState(initial = ThemePreference.SYSTEM)

            // 存储状态
            val isAgreed = rememberSaveable { mutableStateOf(false) }
            // Held with plain remember, so the fetched version response is lost when the activity
            // is recreated, unlike isAgreed.
            val versionInfo = remember { mutableStateOf<VersionCheckResponseDto?>(null) }

            // 对话框状态机
            val dialogState = remember { mutableStateOf<DialogState>(DialogState.None) }

            // Passed to checkAppVersion as its versionChecked flag; it is not saved across
            // recreation.
            val permissionsChecked = remember { mutableStateOf(false) }
            // Saveable, so a true value set in onDispose is restored after recreation and stops
            // the startup sequence from running a second time.
            val permissionCheckDone = rememberSaveable { mutableStateOf(false) }
            val coroutineScope = rememberCoroutineScope()

            // 设置返回结果处理
            val settingsLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartActivityForResult()
            ) {
                // Runs for any result code, because the app-details screen gives no meaningful
                // result; the permissions are simply checked again.
                Log.d(logTag, "Returned from settings")
                coroutineScope.launch {
                    // While dialogState holds anything other than None, this call returns without
                    // changing anything.
                    checkAndShowNext(
                        context = context,
                        logTag = logTag,
                        coroutineScope = coroutineScope,
                        dialogState = dialogState,
                        versionInfo = versionInfo,
                        activity = this@MainActivity
                    )
                }
            }

            // 读取已保存的协议同意状态，并根据状态决定首先展示哪个弹窗
            LaunchedEffect(Unit) {
                // After recreation this also skips the agreement read, so isAgreed keeps only its
                // saved value.
                if (permissionCheckDone.value) {
                    Log.d(logTag, "已处理过权限检查，跳过")
                    return@LaunchedEffect
                }

                // first() reads a single snapshot; later writes to the stored flag are not
                // observed here.
                val agreed = appPreferencesDataStore.agreementAccepted.first()
                Log.d(logTag, "协议已同意: $agreed")
                isAgreed.value = agreed

                if (!agreed) {
                    // 未同意协议，显示协议弹窗
                    dialogState.value = DialogState.Agreement
                } else {
                    // 已同意协议，先更新高德定位的隐私合规状态
                    AMapLocationClient.updatePrivacyShow(context, true, true)
                    // Both AMap privacy calls are made only once the stored agreement is true.
                    AMapLocationClient.updatePrivacyAgree(context, true)

                    // 初始化友盟SDK
                    TorritecApplication.initUmengSdk(context)

                    // 检查用户是否之前已点击过某项权限的"稍后设置"（跨重启持久化）
                    val permissionDismissed = appPreferencesDataStore.permissionDismissed.first()

                    // checkAndShowNext calls savePermissionDismissed whenever any permission is
                    // missing, so this branch is taken on later launches after a permission dialog
                    // has appeared once.
                    if (!permissionDismissed) {
                        // 用户之前未点击过"稍后设置"，按正常流程检查权限
                        coroutineScope.launch {
                            // Waits 300 ms before checking permissions.
                            delay(300)
                            checkAndShowNext(
                                context = context,
                                logTag = logTag,
                                coroutineScope = coroutineScope,
                                dialogState = dialogState,
                                versionInfo = versionInfo,
                                activity = this@MainActivity
                            )
                        }
                    } else {
                        // 用户之前已点击过"稍后设置"，跳过权限检查弹窗，直接进入vivo自启动引导检查
                        Log.d(logTag, "用户之前已点击稍后设置，跳过权限检查")
                        // Read only on this path; when the permission flow runs, the vivo guide is
                        // reached through checkAndShowVivoGuide instead.
                        val vivoGuideDismissed = appPreferencesDataStore.vivoGuideDismissed.first()
                        if (BatteryOptimizationHelper.isVivoDevice() && !vivoGuideDismissed) {
                            Log.d(logTag, "vivo设备且引导未展示，显示自启动引导弹窗")
                            // The flag is written before the dialog is shown, so across restarts
                            // the guide appears at most once even if the user never completes it.
                            appPreferencesDataStore.setVivoGuideDismissed(true)
                            dialogState.value = DialogState.VivoGuide
                        }
                    }
                }
            }

            // 离开组合时标记权限检查已处理
            DisposableEffect(Unit) {
                onDispose {
                    // onDispose runs when the composition leaves, for example when the activity is
                    // destroyed on rotation, and the saved state then carries true.
                    permissionCheckDone.value = true
                }
            }

            // 协议同意状态变化后的处理
            LaunchedEffect(isAgreed.value) {
                // Runs once with the initial false and again each time isAgreed.value changes, for
                // example false to true after the stored flag is read.
                checkAppVersion(
                    tag = logTag,
                    activity = this@MainActivity,
                    context = context,
                    isAgreed = isAgreed,
                    versionChecked = permissionsChecked,
                    versionInfo = versionInfo
                )
            }

            // 主题包装
            TorritecAssistantTheme(themePreference = themePreference) {
                // Receives the same state holders and launcher, so its dialogs and buttons change
                // the state that checkAndShowNext reads.
                OnCreateContent(
                    isAgreed = isAgreed,
                    dialogState = dialogState,
                    tag = logTag,
                    context = context,
                    scope = coroutineScope,
                    activity = this@MainActivity,
                    versionInfo = versionInfo,
                    settingsLauncher = settingsLauncher
                )
            }
        }
    }

    /**
     * Picks at most one permission dialog in a fixed order: notifications, overlay, then location.
     * For example, with notifications on and both overlay and location denied, it sets
     * OverlayPermission; after the user returns from settings with overlay granted, the next call
     * sets LocationPermission. When all three are granted, it hands off to checkAndShowVivoGuide.
     */
    internal fun checkAndShowNext(
        context: Context,
        logTag: String,
        coroutineScope: CoroutineScope,
        dialogState: MutableState<DialogState>,
        versionInfo: MutableState<VersionCheckResponseDto?>,
        activity: MainActivity
    ) {
        // 如果已经有对话框显示，则不检查
        if (dialogState.value != DialogState.None) {
            return
        }

        // 如果版本强制更新弹窗正在显示，不检查权限
        if (versionInfo.value != null && versionInfo.value!!.is_force_update) {
            // A pending forced update takes priority over every permission dialog.
            return
        }

        // 检查通知权限
        val notificationsDisabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // It is only checked on API 33 and above, where notifications need a runtime grant;
            // below that it is always false.
            !NotificationManagerCompat.from(context).areNotificationsEnabled()
        } else {
            false
        }

        // 检查悬浮窗权限
        val canDrawOverlay = BatteryOptimizationHelper.canDrawOverlays(context)

        // 检查定位权限
        val hasLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // In this log, "通知" is true when notifications are missing, while the other two values are
        // true when the permission is granted.
        Log.d(logTag, "检查权限 - 通知: $notificationsDisabled, 悬浮窗: $canDrawOverlay, 位置: $hasLocation")

        // 存在缺失的权限时，在后台执行后续处理
        if (notificationsDisabled || !canDrawOverlay || !hasLocation ) {
            // Launched without waiting, so the dialog below is set at once while the preference is
            // written in the background.
            coroutineScope.launch {
                savePermissionDismissed(activity)
            }
        }

        // 根据权限状态显示相应的权限引导
        if (notificationsDisabled) {
            dialogState.value = DialogState.NotificationPermission
        } else if (!canDrawOverlay) {
            dialogState.value = DialogState.OverlayPermission
        } else if (!hasLocation) {
            dialogState.value = DialogState.LocationPermission
        } else {
            coroutineScope.launch {
                // Reached only when all three permissions are present.
                checkAndShowVivoGuide(activity, logTag, dialogState)
            }
        }
    }

    /**
     * 跳转到系统设置页面
     *
     * @param context Context
     * @param settingsLauncher 设置页面启动器
     * @param logTag 日志标签
     */
    internal fun goToSettings(context: Context, settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>, logTag: String) {
        try {
            // Uri.fromParts("package", packageName, null) opens the system app-details screen for
            // this app.
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.packageName, null)
            )
            settingsLauncher.launch(intent)
        } catch (e: Exception) {
            // Any exception from building or launching the intent is logged here and not passed
            // on.
            Log.e(logTag, "Error", e)
        }
    }
}
