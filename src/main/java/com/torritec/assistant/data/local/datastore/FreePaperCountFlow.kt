package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow to read the free paper count from DataStore.
 */
internal class FreePaperCountFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    /**
     * Every collect call starts its own collection of upstream, one collector per subscriber.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(FreePaperCountCollector(collector))
    }
}
