/*
 * Writes the first-launch flag into mutable preferences under IS_FIRST_LAUNCH, overwriting any
 * value already stored.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

internal fun MutablePreferences.applyFirstLaunch(isFirst: Boolean) {
    set(PreferencesKeys.IS_FIRST_LAUNCH, isFirst)
}
