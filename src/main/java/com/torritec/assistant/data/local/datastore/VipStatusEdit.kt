/*
 * Builds an edit block that stores the given VIP flag when DataStore applies it.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun vipStatusEdit(isVip: Boolean): suspend (MutablePreferences) -> Unit = { 
    it[UserDataStore.PreferencesKeys.IS_VIP] = isVip 
}
