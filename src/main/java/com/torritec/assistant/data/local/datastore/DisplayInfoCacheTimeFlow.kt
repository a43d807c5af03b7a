/*
 * Wraps a Preferences flow so that collecting it yields one cache-time Long per upstream snapshot,
 * through DisplayInfoCacheTimeCollector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 展示信息缓存时间流
 */
class DisplayInfoCacheTimeFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        // Suspends until the upstream completes or is cancelled.
        upstream.collect(DisplayInfoCacheTimeCollector(collector))
    }
}
