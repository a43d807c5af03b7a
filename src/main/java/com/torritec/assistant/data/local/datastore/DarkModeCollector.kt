/*
 * Adapts a Boolean collector so it can receive Preferences snapshots, emitting the DARK_MODE value
 * for each snapshot, or false when the key is unset.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DarkModeCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value.get<Boolean>(AppPreferencesDataStore.PreferencesKeys.DARK_MODE) ?: false)
    }
}
