/*
 * Returns an edit block that writes count to the shared free paper counter when DataStore applies
 * it.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun freePaperCountEdit(count: Int): suspend (MutablePreferences) -> Unit = {
    it[UserDataStore.PreferencesKeys.FREE_PAPER_COUNT] = count
}
