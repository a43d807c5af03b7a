/*
 * Exposes a Preferences flow as a String flow by wrapping each downstream collector in
 * ThemeColorCollector, emitting once per upstream snapshot without filtering repeated colors.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeColorFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(
            ThemeColorCollector(collector = collector)
        )
    }
}
