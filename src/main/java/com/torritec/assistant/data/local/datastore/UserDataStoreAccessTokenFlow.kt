/*
 * Maps each preferences snapshot to its access token, or null when none is stored.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Flow<Preferences>.accessTokenFlow: Flow<String?>
    get() = map { it[UserDataStore.PreferencesKeys.ACCESS_TOKEN] }
