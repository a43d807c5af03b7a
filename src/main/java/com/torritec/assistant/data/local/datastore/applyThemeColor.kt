/*
 * Stores the theme colour string as given under THEME_COLOR in mutable preferences, replacing any
 * earlier value.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

internal fun MutablePreferences.applyThemeColor(color: String) {
    set(PreferencesKeys.THEME_COLOR, color)
}
