/*
 * Maps each preferences snapshot to its stored invite code, or null when none is set.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Flow<Preferences>.inviteCodeFlow: Flow<String?>
    get() = map { it[UserDataStore.PreferencesKeys.INVITE_CODE] }
