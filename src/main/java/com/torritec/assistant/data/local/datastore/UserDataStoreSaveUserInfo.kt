/*
 * Copies a user's profile into mutable preferences, overwriting every required field on each call.
 * What happens to the nullable avatar URL and invite code depends on whether the stored user ID
 * matches the incoming one.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveUserInfoEdit(
    prefs: MutablePreferences,
    deviceId: String,
    userId: String,
    username: String,
    email: String,
    avatarUrl: String?,
    isVip: Boolean,
    freePaperCount: Int,
    inviteCode: String?,
) {
    // This must be read before USER_ID is overwritten. When no ID is stored, null differs from any
    // userId, so the result is true.
    val otherUser = prefs[UserDataStore.PreferencesKeys.USER_ID] != userId
    prefs[UserDataStore.PreferencesKeys.DEVICE_ID] = deviceId
    prefs[UserDataStore.PreferencesKeys.USER_ID] = userId
    prefs[UserDataStore.PreferencesKeys.USERNAME] = username
    prefs[UserDataStore.PreferencesKeys.EMAIL] = email
    // A null avatar URL keeps the same user's stored URL and removes another user's.
    if (avatarUrl != null) prefs[UserDataStore.PreferencesKeys.AVATAR_URL] = avatarUrl else if (otherUser) prefs.remove(UserDataStore.PreferencesKeys.AVATAR_URL)
    prefs[UserDataStore.PreferencesKeys.IS_VIP] = isVip
    prefs[UserDataStore.PreferencesKeys.FREE_PAPER_COUNT] = freePaperCount
    // Same for the invite code.
    if (inviteCode != null) prefs[UserDataStore.PreferencesKeys.INVITE_CODE] = inviteCode else if (otherUser) prefs.remove(UserDataStore.PreferencesKeys.INVITE_CODE)
}
