/*
 * Enumerates paper layout directions, each paired with a Chinese display label.
 */
package com.torritec.assistant.feature.mistakebook.domain.model

/**
 * 试卷版面方向
 */
enum class PaperOrientation(val label: String) {
    AUTO("自动"),
    PORTRAIT("竖向"),
    LANDSCAPE("横向");
}
