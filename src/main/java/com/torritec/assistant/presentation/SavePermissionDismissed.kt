package com.torritec.assistant.presentation

/**
 * Stores the permission-dismissed flag as true, and it must run inside a coroutine.
 */
internal suspend fun savePermissionDismissed(activity: MainActivity) {
    activity.appPreferencesDataStore.setPermissionDismissed(true)
}
