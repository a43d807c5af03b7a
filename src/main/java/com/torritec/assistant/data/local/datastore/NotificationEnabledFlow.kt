/*
 * Converts a Preferences flow into a Boolean flow through NotificationEnabledCollector; every
 * upstream snapshot produces exactly one emission, and each new collection starts a fresh upstream
 * collection.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationEnabledFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            NotificationEnabledCollector(collector = collector)
        )
    }
}
