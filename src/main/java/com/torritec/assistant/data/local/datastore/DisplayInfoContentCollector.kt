/*
 * Turns each Preferences snapshot into the stored display-info content string for the wrapped
 * collector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 展示信息内容收集器
 */
class DisplayInfoContentCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // There is no default here, so a missing key emits null downstream.
        val content = value[AppPreferencesDataStore.PreferencesKeys.DISPLAY_INFO_CONTENT]
        collector.emit(content)
    }
}
