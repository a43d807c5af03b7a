/*
 * Wraps a Preferences flow so that collecting it yields one active flag per upstream snapshot,
 * through DisplayInfoActiveCollector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 展示信息活跃状态流
 */
class DisplayInfoActiveFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until the upstream completes or is cancelled.
        upstream.collect(DisplayInfoActiveCollector(collector))
    }
}
