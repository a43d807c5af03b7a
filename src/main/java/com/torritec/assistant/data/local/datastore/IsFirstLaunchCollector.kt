/*
 * Turns each Preferences snapshot into the first-launch flag for the wrapped Boolean collector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 是否首次启动收集器
 */
class IsFirstLaunchCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key reads as true, so an empty store means a first launch.
        val first = value[AppPreferencesDataStore.PreferencesKeys.IS_FIRST_LAUNCH] ?: true
        collector.emit(first)
    }
}
