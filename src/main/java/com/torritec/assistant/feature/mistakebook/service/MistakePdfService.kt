package com.torritec.assistant.feature.mistakebook.service

import android.graphics.Color

private const val PAGE_WIDTH = 595
private const val PAGE_HEIGHT = 842
private const val PAGE_MARGIN = 42
private const val CONTENT_TOP = 96f
private const val FOOTER_SPACE = 44f
private const val COLUMN_GAP = 16f
private const val QUESTION_GAP = 14f
private const val BODY_SIZE = 12f
private val INK = Color.rgb(31, 41, 55)
private val MUTED = Color.rgb(100, 116, 139)
private val RULE = Color.rgb(203, 213, 225)

private data class PageGeometry(
    val width: Int,
    val height: Int,
    val contentTop: Float,
    val contentBottom: Float,
    val contentWidth: Int,
    val columns: Int
) {
    // Columns must be at least 1. For example, with 511 content width and 2 columns, (511 - 16) /
    // 2 = 247.5, truncated to 247. The width never drops below 60.
    val columnWidth = ((contentWidth - COLUMN_GAP * (columns - 1)) / columns).toInt().coerceAtLeast(60)
}
