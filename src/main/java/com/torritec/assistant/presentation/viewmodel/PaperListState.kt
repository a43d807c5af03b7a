/*
 * Immutable state for a paper list: the papers, a loading flag and an optional error.
 */
package com.torritec.assistant.presentation.viewmodel

import com.torritec.assistant.domain.model.Paper

data class PaperListState(
    val papers: List<Paper> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
