package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

/**
 * 错题首页页面状态。
 */
data class MistakeHomeUiState(
    val people: List<PersonSummary> = emptyList(),
    val totalCount: Int = 0,
    val masteredCount: Int = 0,
    val isBusy: Boolean = false,
)
