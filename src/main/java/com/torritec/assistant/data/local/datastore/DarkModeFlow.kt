/*
 * Turns a Preferences flow into a Boolean flow by handing upstream a DarkModeCollector around each
 * downstream collector, so every snapshot yields one value, repeats included.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DarkModeFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            DarkModeCollector(collector = collector)
        )
    }
}
