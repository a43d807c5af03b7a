package com.torritec.assistant.feature.mistakebook.domain.model

/** Crop rectangle given by its four edges. */
data class MistakeCropRegion(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
