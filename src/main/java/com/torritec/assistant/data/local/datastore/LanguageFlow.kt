/*
 * Maps a Preferences flow to a String flow by wrapping the downstream collector in
 * LanguageCollector; each collection re-collects upstream, and repeated values pass through.
 */
package com.torritec.assistant.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LanguageFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(
            LanguageCollector(collector = collector)
        )
    }
}
