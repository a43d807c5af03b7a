package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState
import com.torritec.assistant.domain.model.PaperHistory

/**
 * This replaces any earlier selection. Picking the same entry again just re-sets it.
 */
internal fun selectHistory(selectedHistory: MutableState<PaperHistory?>, history: PaperHistory) {
    selectedHistory.value = history
}
