/*
 * Wraps a Preferences flow so that collecting it yields one nullable content string per upstream
 * snapshot, through DisplayInfoContentCollector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 展示信息内容流
 */
class DisplayInfoContentFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        // Suspends until the upstream completes or is cancelled.
        upstream.collect(DisplayInfoContentCollector(collector))
    }
}
