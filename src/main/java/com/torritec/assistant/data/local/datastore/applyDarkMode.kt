/*
 * Stores the dark-mode flag under DARK_MODE in the mutable preferences, replacing any prior value.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

internal fun MutablePreferences.applyDarkMode(enabled: Boolean) {
    set(PreferencesKeys.DARK_MODE, enabled)
}
