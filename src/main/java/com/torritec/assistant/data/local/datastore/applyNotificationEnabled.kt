/*
 * Writes the notification-enabled flag into mutable preferences under NOTIFICATION_ENABLED,
 * overwriting any earlier value.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

internal fun MutablePreferences.applyNotificationEnabled(enabled: Boolean) {
    set(PreferencesKeys.NOTIFICATION_ENABLED, enabled)
}
