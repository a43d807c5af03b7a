/*
 * Draws the label of the export button from the current UI state, switching wording once a PDF has
 * been produced.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperUiState

internal class MistakePaperExportLabel(private val state: State<MistakePaperUiState>) {
    @Composable
    fun invoke(scope: RowScope) {
        val uiState = state.value
        // With no exported file and 5 selected ids, this shows "生成打印 PDF（5 题）"; once exportedFile
        // is non-null, the count is dropped and "重新生成 PDF" is shown.
        Text(
            text = if (uiState.exportedFile != null) "重新生成 PDF" else "生成打印 PDF（${uiState.selectedIds.size} 题）",
            fontWeight = FontWeight.SemiBold,
        )
    }
}
