/*
 * Passes the history's paper id to the restart callback, and does nothing when that id is null.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.PaperHistory

internal class ResultRestartAction(private val history: PaperHistory, private val onRestart: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        history.paperId?.let { onRestart(it) }
    }
}
