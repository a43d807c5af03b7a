/*
 * Applies token values to a mutable preferences object, such as the one a DataStore edit block
 * supplies.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 仅更新令牌
 */
internal fun saveTokensEdit(prefs: MutablePreferences, accessToken: String, refreshToken: String?) {
    prefs[UserDataStore.PreferencesKeys.ACCESS_TOKEN] = accessToken
    // A null refresh token leaves any stored one in place rather than clearing it.
    refreshToken?.let { prefs[UserDataStore.PreferencesKeys.REFRESH_TOKEN] = it }
}
