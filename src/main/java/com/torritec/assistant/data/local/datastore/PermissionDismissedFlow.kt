/*
 * Wraps a Preferences flow so that collecting it yields one dismissed flag per upstream snapshot,
 * through PermissionDismissedCollector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 权限提示已关闭状态流
 */
class PermissionDismissedFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until the upstream completes or is cancelled.
        upstream.collect(PermissionDismissedCollector(collector))
    }
}
