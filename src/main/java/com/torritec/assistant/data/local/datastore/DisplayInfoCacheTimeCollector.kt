/*
 * Turns each Preferences snapshot into the stored display-info cache time for the wrapped Long
 * collector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 展示信息缓存时间收集器
 */
class DisplayInfoCacheTimeCollector(
    private val collector: FlowCollector<Long>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key reads as 0L, so an unset store gives a zero cache time.
        val cacheTime = value[AppPreferencesDataStore.PreferencesKeys.DISPLAY_INFO_CACHE_TIME] ?: 0L
        collector.emit(cacheTime)
    }
}
