/*
 * Turns each Preferences snapshot into the Vivo guide dismissed flag for the wrapped Boolean
 * collector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Vivo 设备引导已关闭状态收集器
 */
class VivoGuideDismissedCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key reads as false, so the guide counts as not dismissed.
        val dismissed = value[AppPreferencesDataStore.PreferencesKeys.VIVO_GUIDE_DISMISSED] ?: false
        collector.emit(dismissed)
    }
}
