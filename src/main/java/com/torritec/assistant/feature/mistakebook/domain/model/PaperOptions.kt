package com.torritec.assistant.feature.mistakebook.domain.model

/**
 * 试卷生成选项
 */
data class PaperOptions(
    val title: String,      // 卷名
    val edition: PaperEdition,
    val spacing: PaperSpacing,
    val orientation: PaperOrientation = PaperOrientation.AUTO,
    val mistakeIds: List<String>
)
