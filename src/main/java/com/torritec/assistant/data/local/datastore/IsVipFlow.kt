/*
 * Maps each Preferences snapshot from the source to the VIP flag, uses false when the key is
 * missing, and emits once per snapshot without filtering out repeats.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsVipFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { prefs ->
            // 默认为 false (普通用户)
            collector.emit(prefs[AppPreferencesDataStore.PreferencesKeys.IS_VIP] ?: false)
        }
    }
}
