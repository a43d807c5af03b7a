package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps DataStore preferences to a boolean value.
 */
internal class IsLoggedInFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    /**
     * Each Preferences snapshot from upstream reaches the caller only through
     * IsLoggedInCollector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(IsLoggedInCollector(collector))
    }
}
