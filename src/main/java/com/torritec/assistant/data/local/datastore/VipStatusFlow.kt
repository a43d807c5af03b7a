/*
 * Adapts a Preferences flow into a Boolean VIP flow; each collect starts a new upstream collection
 * routed through VipStatusCollector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VipStatusFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(VipStatusCollector(collector))
    }
}
