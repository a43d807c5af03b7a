/*
 * Groups a subject text, a paper edition and a paper spacing into one immutable value that is
 * compared by content.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing

data class MistakeDefaults(
    val subject: String,
    val edition: PaperEdition,
    val spacing: PaperSpacing,
)
