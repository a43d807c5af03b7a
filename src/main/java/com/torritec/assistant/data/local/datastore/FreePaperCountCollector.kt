/*
 * Forwards each Preferences snapshot downstream as the stored free paper count, substituting 5
 * when that key has never been written.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the free paper count flow.
 */
internal class FreePaperCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserDataStore.PreferencesKeys.FREE_PAPER_COUNT] ?: 5)
    }
}
