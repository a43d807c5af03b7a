/*
 * Writes four device and user fields into mutable preferences in one call, each under its own key.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

/**
 * Each call overwrites all four keys, with no skipping or merging with old values.
 */
internal fun MutablePreferences.applyDeviceInfo(
    deviceId: String,
    userId: String,
    remainingGenerations: Int,
    isVip: Boolean
) {
    set(PreferencesKeys.DEVICE_ID, deviceId)
    set(PreferencesKeys.USER_ID, userId)
    set(PreferencesKeys.REMAINING_GENERATIONS, remainingGenerations)
    set(PreferencesKeys.IS_VIP, isVip)
}
