/*
 * Holds the editor screen's state as one immutable snapshot, whose defaults describe a new entry
 * that is still loading.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.Person

/**
 * Because it is a data class, copy() can change single fields and keeps every other field as it
 * was.
 */
data class MistakeEditorUiState(
    val drafts: List<Mistake> = emptyList(),
    val person: Person? = null,
    val imageVersion: Int = 0,
    val isNew: Boolean = true,
    val isLoading: Boolean = true,
    val isBusy: Boolean = false,
    val busyText: String = "",
    val draftAvailable: Boolean = false,
    val saved: Boolean = false,
    val error: String? = null,
)
