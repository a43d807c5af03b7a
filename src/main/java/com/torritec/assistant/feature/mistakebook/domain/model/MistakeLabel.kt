/*
 * Defines a label as a plain id, display name and color.
 */
package com.torritec.assistant.feature.mistakebook.domain.model

data class MistakeLabel(
    val id: String,
    val name: String,
    val color: String,
)
