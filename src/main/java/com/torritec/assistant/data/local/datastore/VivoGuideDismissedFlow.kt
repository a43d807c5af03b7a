/*
 * Wraps a Preferences flow so that collecting it yields one Vivo guide dismissed flag per upstream
 * snapshot, through VivoGuideDismissedCollector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Vivo 设备引导已关闭状态流
 */
class VivoGuideDismissedFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until the upstream completes or is cancelled.
        upstream.collect(VivoGuideDismissedCollector(collector))
    }
}
