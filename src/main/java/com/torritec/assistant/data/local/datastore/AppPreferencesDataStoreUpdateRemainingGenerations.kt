/*
 * Returns a suspend DataStore edit lambda that writes the given count under the
 * REMAINING_GENERATIONS preference key, overwriting any earlier value.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

fun updateRemainingGenerationsEditor(count: Int): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[AppPreferencesDataStore.PreferencesKeys.REMAINING_GENERATIONS] = count
}
