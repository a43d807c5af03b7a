/*
 * Draws the main screen and, over it, at most one agreement or permission dialog, chosen by the
 * shared dialog state. Dialogs move the flow on by writing a new DialogState into that shared
 * state, which recomposes this function and selects the next branch. Once the state is None, the
 * stored version check result decides whether a forced or an optional update dialog appears, and
 * clearing that result hides the optional one. Dismiss requests on the location and vivo dialogs
 * change no state, because their callbacks are empty.
 */
package com.torritec.assistant.presentation

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import com.torritec.assistant.presentation.components.AgreementDialog
import com.torritec.assistant.presentation.components.ForceUpdateDialog
import com.torritec.assistant.presentation.components.OptionalUpdateDialog
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun OnCreateContent(
    isAgreed: MutableState<Boolean>,
    dialogState: MutableState<DialogState>,
    tag: String,
    context: Context,
    scope: CoroutineScope,
    activity: MainActivity,
    versionInfo: MutableState<VersionCheckResponseDto?>,
    settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    // The main screen is drawn on every pass, and the dialogs below overlay it according to the
    // current state.
    MainScreen(isAgreed = OnCreateHelpers.readIsAgreed(isAgreed))
    // The state is read once into a local, so every branch below tests the same snapshot.
    val state: DialogState = OnCreateHelpers.readDialogState(dialogState)
    if (state is DialogState.Agreement) {
        // Both the agreement and privacy links point to the same agreement page.
        AgreementDialog(
            agreementUrl = "http://www.app-server.example:14000/agreement",
            privacyUrl = "http://www.app-server.example:14000/agreement",
            onAgree = AgreeClickAction(
                tag = tag,
                context = context,
                scope = scope,
                activity = activity,
                isAgreed = isAgreed,
                dialogState = dialogState,
                versionInfo = versionInfo
            ),
            onDismiss = FinishActivityAction(activity = activity)
        )
    } else if (state is DialogState.NotificationPermission) {
        // The content builder returns a function, which is applied here to the dialog's content
        // scope through (this).
        GlassDialog(
            onDismissRequest = NoOpAction,
            content = {
                NotificationPermissionDialogContent(
                    context = context,
                    settingsLauncher = settingsLauncher,
                    tag = tag,
                    scope = scope,
                    dialogState = dialogState,
                    versionInfoState = versionInfo,
                    activity = activity
                )(this)
            }
        )
    } else if (state is DialogState.OverlayPermission) {
        GlassDialog(
            onDismissRequest = NoOpAction,
            content = {
                FloatingWindowPermissionDialogContent(
                    dialogState = dialogState,
                    context = context,
                    settingsLauncher = settingsLauncher,
                    tag = tag,
                    scope = scope,
                    activity = activity
                )(this)
            }
        )
    } else if (state is DialogState.LocationPermission) {
        // Both buttons close the dialog by setting the state to None before acting, and only the
        // postpone button stores a flag.
        GlassDialog(
            onDismissRequest = LocationDialogDismiss,
            content = {
                GlassDialogTitle("位置权限申请")
                Text(
                    text = "为保证闹钟功能正常使用，需要申请位置权限。\n\n" +
                            "请在系统设置中将位置权限改为「始终允许」。\n\n点击「去设置」将跳转至设置页面。",
                    modifier = Modifier.padding(top = 10.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                GlassDialogActions(
                    primaryText = "去设置",
                    onPrimaryClick = {
                        OnCreateHelpers.setDialogState(dialogState, DialogState.None)
                        OnCreateHelpers.goToSettings(context, settingsLauncher, tag)
                    },
                    secondaryText = "稍后设置",
                    onSecondaryClick = {
                        OnCreateHelpers.setDialogState(dialogState, DialogState.None)
                        // Remember that the user postponed the permission request
                        scope.launch {
                            activity.appPreferencesDataStore.setPermissionDismissed(true)
                        }
                    }
                )
            }
        )
    } else if (state is DialogState.VivoGuide) {
        // Unlike the permission dialogs, the vivo content is called directly and is given only the
        // context and the dialog state.
        GlassDialog(
            onDismissRequest = VivoGuideDialogDismiss,
            content = {
                VivoSettingsDialogContent(
                    context = context,
                    dialogState = dialogState
                )
            }
        )
    }
    // Update dialogs appear only when no other dialog is active, so an update prompt never stacks
    // on an agreement or permission dialog.
    if (OnCreateHelpers.readDialogState(dialogState) == DialogState.None) {
        val info: VersionCheckResponseDto? = OnCreateHelpers.readVersionInfo(versionInfo)
        if (info != null) {
            // A forced update gets no postpone callback here, so this screen offers no way to put
            // it off.
            if (info.is_force_update) {
                ForceUpdateDialog(
                    title = info.update_title,
                    updateLog = info.update_content,
                    downloadUrl = info.download_url
                )
            } else {
                // Clearing the version info closes the optional update dialog
                val onLater = remember { { versionInfo.value = null } }
                OptionalUpdateDialog(
                    title = info.update_title,
                    updateLog = info.update_content,
                    downloadUrl = info.download_url,
                    onLater = onLater
                )
            }
        }
    }
}
