/*
 * Holds one snapshot of the mistake settings screen; every field is a val, so a changed state is a
 * new copy rather than an edit.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import java.io.File

/**
 * Starts with subject 数学, the student edition and standard spacing, no exported file, and an empty
 * busy message while not busy.
 */
data class MistakeSettingsUiState(
    val people: List<Person> = emptyList(),
    val defaults: MistakeDefaults = MistakeDefaults("数学", PaperEdition.STUDENT, PaperSpacing.STANDARD),
    val exportedFile: File? = null,
    val isBusy: Boolean = false,
    val busyText: String = "",
)
