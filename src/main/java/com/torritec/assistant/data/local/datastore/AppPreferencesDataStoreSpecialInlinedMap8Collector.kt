package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AppPreferencesDataStoreSpecialInlinedMap8Collector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing LANGUAGE key falls back to "zh", so the emitted String is never null.
        val string = value.get<String>(AppPreferencesDataStore.PreferencesKeys.LANGUAGE) ?: "zh"
        val it = string
        collector.emit(it)
    }
}
