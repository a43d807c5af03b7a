package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the login flag, the one boolean of the user store that no other collector maps.
 */
internal class IsLoggedInCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserDataStore.PreferencesKeys.IS_LOGGED_IN] ?: false)
    }
}
