/*
 * DisposableEffect body that does nothing on entry. It sets permissionCheckDone to true only when
 * the effect is disposed.
 */
package com.torritec.assistant.presentation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class PermissionDisposableEffect(
    private val permissionCheckDone: MutableState<Boolean>
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(
        scope: DisposableEffectScope
    ): DisposableEffectResult {
        return object : DisposableEffectResult {
            override fun dispose() {
                // This runs when the effect leaves composition or restarts because its keys
                // changed.
                permissionCheckDone.value = true
            }
        }
    }
}
