/*
 * Enumerates answer-space density levels, each paired with a Chinese display label.
 */
package com.torritec.assistant.feature.mistakebook.domain.model

/**
 * 答题空间密度
 */
enum class PaperSpacing(val label: String) {
    COMPACT("紧凑"),
    STANDARD("标准"),
    RELAXED("宽松")
}
