/*
 * Writes the agreement-accepted flag into mutable preferences, overwriting any earlier value under
 * AGREEMENT_ACCEPTED.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore.PreferencesKeys

internal fun MutablePreferences.applyAgreementAccepted(accepted: Boolean) {
    set(PreferencesKeys.AGREEMENT_ACCEPTED, accepted)
}
