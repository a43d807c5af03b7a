/*
 * Records whether the permission prompt was dismissed, storing the flag under PERMISSION_DISMISSED
 * in mutable preferences.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

internal fun MutablePreferences.applyPermissionDismissed(dismissed: Boolean) {
    set(PreferencesKeys.PERMISSION_DISMISSED, dismissed)
}
