/*
 * Records the dismissed flag under VIVO_GUIDE_DISMISSED in mutable preferences, overwriting any
 * earlier value stored there.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

internal fun MutablePreferences.applyVivoGuideDismissed(dismissed: Boolean) {
    set(PreferencesKeys.VIVO_GUIDE_DISMISSED, dismissed)
}
