/*
 * Adapts a String collector to Preferences snapshots, emitting the stored THEME_COLOR string for
 * each one, or "#165DFF" when no value has been saved.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeColorCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value.get<String>(AppPreferencesDataStore.PreferencesKeys.THEME_COLOR) ?: "#165DFF")
    }
}
