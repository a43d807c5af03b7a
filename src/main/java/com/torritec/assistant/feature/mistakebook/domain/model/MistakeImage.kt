package com.torritec.assistant.feature.mistakebook.domain.model

// MistakeImage — one page image: the original image path and the cleaned
// image path.
data class MistakeImage(
    val originPath: String,
    val cleanPath: String,
)
