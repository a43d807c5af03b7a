/*
 * Unwraps each Preferences snapshot into the stored VIP flag, emitting false when the key is
 * absent, and forwards it to the wrapped collector.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the VIP status flow.
 */
internal class VipStatusCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserDataStore.PreferencesKeys.IS_VIP] ?: false)
    }
}
