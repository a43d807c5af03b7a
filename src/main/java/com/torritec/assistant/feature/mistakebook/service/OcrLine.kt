/*
 * One recognized text line together with its bounding box, which may be null.
 */
package com.torritec.assistant.feature.mistakebook.service

import android.graphics.Rect

data class OcrLine(
    val text: String,
    val boundingBox: Rect?
)
