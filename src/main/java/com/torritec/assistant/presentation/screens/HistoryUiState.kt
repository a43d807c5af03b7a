/*
 * Immutable snapshot of the history list, its loading flag and an optional error message.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.PaperHistory

/**
 * Starts with an empty list, not loading and no error.
 */
data class HistoryUiState(
    val historyList: List<PaperHistory> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
