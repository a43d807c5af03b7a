/*
 * Title, content and active flag; the view model builds it only with isActive true.
 */
package com.torritec.assistant.presentation

data class DisplayInfoData(
    val title: String,
    val content: String,
    val isActive: Boolean,
)
