/*
 * Emits the stored user ID for each Preferences snapshot from the source, or null while no user ID
 * has been written.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserIdFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { prefs ->
            collector.emit(prefs[AppPreferencesDataStore.PreferencesKeys.USER_ID])
        }
    }
}
