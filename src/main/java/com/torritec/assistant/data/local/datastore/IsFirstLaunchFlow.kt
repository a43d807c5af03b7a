/*
 * Wraps a Preferences flow so that collecting it yields one first-launch flag per upstream
 * snapshot, through IsFirstLaunchCollector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 是否首次启动流
 */
class IsFirstLaunchFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until the upstream completes or is cancelled.
        upstream.collect(IsFirstLaunchCollector(collector))
    }
}
