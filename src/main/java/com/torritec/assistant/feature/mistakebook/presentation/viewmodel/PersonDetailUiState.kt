/*
 * Holds one snapshot of a person's detail screen: the person, their mistakes and two progress
 * flags.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.Person

/**
 * Starts as loading with no person, so an empty mistakes list means nothing until isLoading is
 * false.
 */
data class PersonDetailUiState(
    val person: Person? = null,
    val mistakes: List<Mistake> = emptyList(),
    val isLoading: Boolean = true,
    val isBusy: Boolean = false,
)
