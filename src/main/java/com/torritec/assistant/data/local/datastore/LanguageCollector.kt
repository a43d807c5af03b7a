/*
 * Adapts a String collector to accept Preferences snapshots, emitting the stored LANGUAGE value
 * for each one and falling back to "zh" when absent.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LanguageCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value.get<String>(AppPreferencesDataStore.PreferencesKeys.LANGUAGE) ?: "zh")
    }
}
