/*
 * Emits the stored device ID for every Preferences snapshot the source produces, or null while
 * none is saved, and each collect call collects the source again.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceIdFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { prefs ->
            collector.emit(prefs[AppPreferencesDataStore.PreferencesKeys.DEVICE_ID])
        }
    }
}
