/*
 * Emits the remaining-generations count from each Preferences snapshot of the source.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemainingGenerationsFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // An empty store emits 3, but a stored 0 emits 0, because only a missing key falls back.
        source.collect { prefs ->
            // 默认值为 3，作为本地兜底
            collector.emit(prefs[AppPreferencesDataStore.PreferencesKeys.REMAINING_GENERATIONS] ?: 3)
        }
    }
}
