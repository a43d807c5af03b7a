/*
 * Emits the display info title held in each Preferences snapshot of the source, or null when it is
 * unset, so repeated snapshots repeat the same title.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisplayInfoTitleFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { prefs ->
            collector.emit(prefs[AppPreferencesDataStore.PreferencesKeys.DISPLAY_INFO_TITLE])
        }
    }
}
