package com.torritec.assistant.presentation.viewmodel

import com.torritec.assistant.domain.model.PaperHistory

/**
 * 结果界面状态
 */
data class ResultState(
    val history: PaperHistory? = null,
    val isLoading: Boolean = true
)
