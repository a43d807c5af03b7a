/*
 * Maps each preferences snapshot to the stored free paper count.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * An unset count reads as 3 rather than null.
 */
val Flow<Preferences>.freePaperCountFlow: Flow<Int>
    get() = map { it[UserDataStore.PreferencesKeys.FREE_PAPER_COUNT] ?: 3 }
