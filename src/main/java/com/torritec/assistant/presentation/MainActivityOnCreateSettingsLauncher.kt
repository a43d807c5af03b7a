/*
 * Builds an activity-result callback from a coroutine scope, a context, dialog and version states,
 * a log tag and the activity. When a result arrives, the callback logs, waits briefly, then passes
 * the same arguments to OnCreateHelpers.checkAndShowNext.
 */
package com.torritec.assistant.presentation

import android.content.Context
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

val MainActivityOnCreateSettingsLauncher: (
    CoroutineScope,
    Context,
    MutableState<DialogState>,
    MutableState<VersionCheckResponseDto?>,
    String,
    MainActivity
) -> (ActivityResult) -> Unit = { scope, context, dialogState, versionInfo, tag, activity ->
    {
        Log.d(tag, "从设置页返回")
        // The ActivityResult itself is ignored; only its arrival starts the next check.
        scope.launch {
            // 等待设置页返回后再继续检查下一项
            delay(300L)
            OnCreateHelpers.checkAndShowNext(context, tag, scope, dialogState, versionInfo, activity)
        }
    }
}
