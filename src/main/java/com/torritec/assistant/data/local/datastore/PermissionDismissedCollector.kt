/*
 * Turns each Preferences snapshot into the permission-prompt dismissed flag for the wrapped
 * Boolean collector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 权限提示已关闭状态收集器
 */
class PermissionDismissedCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key reads as false, so the prompt counts as not dismissed.
        val dismissed = value[AppPreferencesDataStore.PreferencesKeys.PERMISSION_DISMISSED] ?: false
        collector.emit(dismissed)
    }
}
