package com.torritec.assistant.presentation

/**
 * Only records the permission dismissal in preferences. It changes no dialog state.
 */
private suspend fun checkAndShowNextSet(activity: MainActivity) {
    activity.appPreferencesDataStore.setPermissionDismissed(true)
}
