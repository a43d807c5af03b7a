/*
 * Callback that sets the shared versionInfo state to null, so any reader sees no pending update.
 */
package com.torritec.assistant.presentation

import androidx.compose.runtime.MutableState
import com.torritec.assistant.data.remote.dto.VersionCheckResponseDto

internal class ClearVersionInfoAction(
    private val versionInfo: MutableState<VersionCheckResponseDto?>
) : Function0<Unit> {
    override fun invoke() {
        versionInfo.value = null
    }
}
