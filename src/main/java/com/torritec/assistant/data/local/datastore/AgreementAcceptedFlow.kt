/*
 * Maps each Preferences snapshot from the source into the agreement-accepted flag, emitting once
 * per snapshot.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AgreementAcceptedFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A change to any key yields a new snapshot, so the same flag value can be emitted more
        // than once.
        source.collect { prefs ->
            // 默认为 false，即初始状态为未同意
            collector.emit(prefs[AppPreferencesDataStore.PreferencesKeys.AGREEMENT_ACCEPTED] ?: false)
        }
    }
}
