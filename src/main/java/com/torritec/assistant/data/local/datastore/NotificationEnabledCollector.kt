/*
 * Lets a Boolean collector consume Preferences snapshots, emitting the NOTIFICATION_ENABLED value
 * for each, and true when the key was never written, so the default is enabled.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotificationEnabledCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value.get<Boolean>(AppPreferencesDataStore.PreferencesKeys.NOTIFICATION_ENABLED) ?: true)
    }
}
