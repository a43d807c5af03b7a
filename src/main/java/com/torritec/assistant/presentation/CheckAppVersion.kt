/*
 * Checks the installed version code against the server through versionRepository. It runs only
 * while isAgreed is true and versionChecked is false. It stores the response in versionInfo only
 * when the server reports that an update is needed.
 */
package com.torritec.assistant.presentation

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.compose.runtime.MutableState
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto

internal suspend fun checkAppVersion(
    tag: String,
    activity: MainActivity,
    context: Context,
    isAgreed: MutableState<Boolean>,
    versionChecked: MutableState<Boolean>,
    versionInfo: MutableState<VersionCheckResponseDto?>
) {
    val skipCheck = !isAgreed.value || versionChecked.value
    // Runs only once, after the agreement has been accepted
    if (!skipCheck) {
        // The flag is set before any suspending call. A second call made while this one waits on
        // the network is therefore skipped. A failed check is never retried, because the flag
        // stays true.
        versionChecked.value = true
        Log.d(tag, "开始版本检查")
        val deviceId = activity.appPreferencesDataStore.getDeviceId()
        val localVersionCode = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Converting longVersionCode to Int keeps only its low 32 bits.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (_: PackageManager.NameNotFoundException) {
            // If the package cannot be found, the local version is treated as 1.
            1
        }
        val result = activity.versionRepository.checkVersion(deviceId, localVersionCode)
        result.onSuccess { response ->
            Log.d(tag, "版本检查结果: local=$localVersionCode, server=${response.version_code}, needs_update=${response.needs_update}")
            // When no update is needed, versionInfo keeps its previous value. Failures are only
            // logged.
            if (response.needs_update) {
                versionInfo.value = response
            }
        }
        result.onFailure { e ->
            Log.w(tag, "版本检查失败", e)
        }
    }
}
