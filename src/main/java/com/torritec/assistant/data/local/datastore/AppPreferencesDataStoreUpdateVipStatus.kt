/*
 * Returns a suspend DataStore edit lambda that stores the given flag under the IS_VIP preference
 * key, replacing any previous value.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

fun updateVipStatusEditor(isVip: Boolean): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[AppPreferencesDataStore.PreferencesKeys.IS_VIP] = isVip
}
