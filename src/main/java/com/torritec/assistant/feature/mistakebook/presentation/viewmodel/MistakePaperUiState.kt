/*
 * Holds the immutable state of a mistake-paper screen: the person, their mistakes and the selected
 * ids, the title, edition, spacing and orientation settings, the exported file, and the loading
 * and busy flags with a busy text.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperOrientation
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import java.io.File

/**
 * Defaults describe a fresh screen: loading, nothing selected, no exported file, student edition,
 * standard spacing and automatic orientation.
 */
data class MistakePaperUiState(
    val person: Person? = null,
    val mistakes: List<Mistake> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val title: String = "错题练习",
    val edition: PaperEdition = PaperEdition.STUDENT,
    val spacing: PaperSpacing = PaperSpacing.STANDARD,
    val orientation: PaperOrientation = PaperOrientation.AUTO,
    val exportedFile: File? = null,
    val isLoading: Boolean = true,
    val isBusy: Boolean = false,
    val busyText: String = ""
)
