/*
 * Turns each Preferences snapshot into the display-info active flag for the wrapped Boolean
 * collector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 展示信息活跃状态收集器
 */
class DisplayInfoActiveCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key reads as false, so an unset store counts as inactive.
        val active = value[AppPreferencesDataStore.PreferencesKeys.DISPLAY_INFO_IS_ACTIVE] ?: false
        collector.emit(active)
    }
}
