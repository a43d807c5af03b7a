/*
 * Page size, content bounds and column count for the PDF layout. columnWidth splits contentWidth
 * minus 16-point gaps and is at least 60; for example, 511 points over three columns gives 159.
 */
package com.torritec.assistant.feature.mistakebook.service

private const val COLUMN_GAP = 16f

internal data class PageGeometry(
    val width: Int,
    val height: Int,
    val contentTop: Float,
    val contentBottom: Float,
    val contentWidth: Int,
    val columns: Int
) {
    val columnWidth = ((contentWidth - COLUMN_GAP * (columns - 1)) / columns).toInt().coerceAtLeast(60)
}
