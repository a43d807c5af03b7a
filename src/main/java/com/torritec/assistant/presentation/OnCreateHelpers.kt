/*
 * Gives MainActivity's dialog code one place to read and write its Compose state holders and to
 * reach two MainActivity methods. The read and set functions only get or replace the value of the
 * MutableState passed in, so a set recomposes whatever reads that state. goToSettings and
 * checkAndShowNext forward their arguments unchanged to MainActivity.
 */
package com.torritec.assistant.presentation

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import kotlinx.coroutines.CoroutineScope

/**
 * What MainActivity's dialogs read and call: the dialog states, and MainActivity's own settings
 * jump and permission check.
 */
internal object OnCreateHelpers {
    fun readIsAgreed(isAgreed: MutableState<Boolean>): Boolean = isAgreed.value

    fun readDialogState(dialogState: MutableState<DialogState>): DialogState = dialogState.value

    fun readVersionInfo(versionInfo: MutableState<VersionCheckResponseDto?>): VersionCheckResponseDto? =
        versionInfo.value

    fun setDialogState(dialogState: MutableState<DialogState>, state: DialogState) {
        dialogState.value = state
    }

    /**
     * context is the composition's context, which is MainActivity itself.
     */
    fun goToSettings(context: Context, settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>, tag: String) {
        (context as MainActivity).goToSettings(context, settingsLauncher, tag)
    }

    /**
     * activity is both the receiver and the last argument; context is forwarded separately and
     * need not be the same object.
     */
    fun checkAndShowNext(
        context: Context,
        tag: String,
        scope: CoroutineScope,
        dialogState: MutableState<DialogState>,
        versionInfo: MutableState<VersionCheckResponseDto?>,
        activity: MainActivity
    ) {
        activity.checkAndShowNext(context, tag, scope, dialogState, versionInfo, activity)
    }
}
