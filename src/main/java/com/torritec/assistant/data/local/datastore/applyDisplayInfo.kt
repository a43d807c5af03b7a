/*
 * Stores the display info title, content and active flag in mutable preferences, along with a
 * cache time.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

/**
 * The cache time is System.currentTimeMillis at the moment of the call, in epoch milliseconds, so
 * every write refreshes it.
 */
internal fun MutablePreferences.applyDisplayInfo(
    title: String,
    content: String,
    isActive: Boolean
) {
    set(PreferencesKeys.DISPLAY_INFO_TITLE, title)
    set(PreferencesKeys.DISPLAY_INFO_CONTENT, content)
    set(PreferencesKeys.DISPLAY_INFO_IS_ACTIVE, isActive)
    set(PreferencesKeys.DISPLAY_INFO_CACHE_TIME, System.currentTimeMillis())
}
