/*
 * Recognized text as a whole, together with its individual lines.
 */
package com.torritec.assistant.feature.mistakebook.service

data class OcrResult(
    val text: String,
    val lines: List<OcrLine>
)
