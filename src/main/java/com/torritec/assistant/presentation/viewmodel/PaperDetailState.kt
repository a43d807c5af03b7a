package com.torritec.assistant.presentation.viewmodel

import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory

/**
 * 试卷详情界面状态；isDeleted 为 true 后界面返回上一页
 */
data class PaperDetailState(
    val paper: Paper? = null,
    val history: List<PaperHistory> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val showDeleteDialog: Boolean = false,
    val isDeleted: Boolean = false
)
