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
    prefs[UserDataStore.PreferencesKeys.DEVICE_ID] = deviceId
    prefs[UserDataStore.PreferencesKeys.USER_ID] = userId
    prefs[UserDataStore.PreferencesKeys.USERNAME] = username
    prefs[UserDataStore.PreferencesKeys.EMAIL] = email
    // A null avatar URL leaves any earlier stored URL in place rather than removing it.
    avatarUrl?.let { prefs[UserDataStore.PreferencesKeys.AVATAR_URL] = it }
    prefs[UserDataStore.PreferencesKeys.IS_VIP] = isVip
    prefs[UserDataStore.PreferencesKeys.FREE_PAPER_COUNT] = freePaperCount
    // Same for the invite code: null keeps the old code, so a previous user's value can remain.
    inviteCode?.let { prefs[UserDataStore.PreferencesKeys.INVITE_CODE] = it }
}
