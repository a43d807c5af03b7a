/*
 * Maps each preferences snapshot to its stored device ID, or null if absent.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Flow<Preferences>.deviceIdFlow: Flow<String?>
    get() = map { it[UserDataStore.PreferencesKeys.DEVICE_ID] }
