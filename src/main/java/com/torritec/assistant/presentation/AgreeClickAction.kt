/*
 * Handles the user's acceptance of the agreement as a no-argument callback. It records privacy
 * consent with the AMap location SDK and initialises Umeng. A coroutine then saves the acceptance,
 * closes the dialog and passes control to OnCreateHelpers.checkAndShowNext.
 */
package com.torritec.assistant.presentation

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.location.AMapLocationClient
import com.torritec.assistant.TorritecApplication
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AgreeClickAction(
    private val tag: String,
    private val context: Context,
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val isAgreed: MutableState<Boolean>,
    private val dialogState: MutableState<DialogState>,
    private val versionInfo: MutableState<VersionCheckResponseDto?>
) : Function0<Unit> {
    override fun invoke() {
        Log.d(tag, "用户点击同意协议")
        // Both AMap privacy flags are set before anything else, because the AMap SDK expects
        // consent before its location client is used.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        TorritecApplication.initUmengSdk(context)
        scope.launch {
            // The flag is saved first, so isAgreed only becomes true after the suspending write
            // has returned.
            activity.appPreferencesDataStore.setAgreementAccepted(true)
            isAgreed.value = true
            dialogState.value = DialogState.None
            delay(300)
            OnCreateHelpers.checkAndShowNext(context, tag, scope, dialogState, versionInfo, activity)
        }
    }
}
