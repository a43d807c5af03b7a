/*
 * Stores the language string under the LANGUAGE key in mutable preferences, replacing any earlier
 * value.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

internal fun MutablePreferences.applyLanguage(language: String) {
    set(PreferencesKeys.LANGUAGE, language)
}
