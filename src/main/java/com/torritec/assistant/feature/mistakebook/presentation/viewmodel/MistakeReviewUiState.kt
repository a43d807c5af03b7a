/*
 * Holds the immutable state of a screen that reviews one mistake at a time.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake

/**
 * Defaults start loading, with no mistake and a remaining count of zero.
 */
data class MistakeReviewUiState(
    val mistake: Mistake? = null,
    val remainingCount: Int = 0,
    val isLoading: Boolean = true,
    val isBusy: Boolean = false
)
