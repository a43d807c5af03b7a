/*
 * Renders the semibold save-button label from editor state, read through State so it recomposes
 * when drafts change.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorUiState

@Composable
internal fun RowScope.SaveButtonLabel(state: State<MistakeEditorUiState>) {
    // Two or more drafts show their count, so 3 drafts gives the counted label, while 0 or 1
    // drafts use the plain one.
    Text(
        text = if (state.value.drafts.size > 1) "保存 ${state.value.drafts.size} 道错题" else "保存错题",
        fontWeight = FontWeight.SemiBold
    )
}
