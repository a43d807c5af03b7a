/*
 * Builds the paper settings form: a title field and three single-choice rows for edition,
 * orientation and answer spacing, then a static hint. It reads the current values from the shared
 * UI state and sends edits to the view model through the small change callbacks in this package.
 * Each choice row gets a list of key-to-label pairs, the key of the current value, and a callback
 * that turns the chosen key back into an enum entry.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torritec.assistant.feature.mistakebook.domain.model.PaperOrientation
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeChoiceRow
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel
import com.torritec.assistant.presentation.components.glass.GlassTextField

internal class MistakeSettingsContent(
    private val viewModel: MistakePaperViewModel,
    private val state: State<MistakePaperUiState>,
) {
    @Composable
    fun invoke(scope: ColumnScope) = with(scope) {
        val uiState = state.value
        // Each edit goes straight to updateTitle, and the field then shows whatever title the
        // state holds after that.
        GlassTextField(
            value = uiState.title,
            onValueChange = viewModel::updateTitle,
            label = "试卷标题",
        )
        Spacer(Modifier.height(12.dp))
        FieldLabel("版本")
        // These keys are hard-coded and only take effect if they equal PaperEdition entry names,
        // because MistakeEditionChange looks keys up by name.
        MistakeChoiceRow(
            listOf("STUDENT" to "学生版", "PARENT" to "家长版"),
            uiState.edition.name,
            MistakeEditionChange(viewModel),
        )
        Spacer(Modifier.height(10.dp))
        FieldLabel("纸张方向")
        // Options come from the enum itself, with name as key and label as display text, so every
        // option maps back to an entry.
        MistakeChoiceRow(
            PaperOrientation.entries.map { it.name to it.label },
            uiState.orientation.name,
            MistakeOrientationChange(viewModel),
        )
        Spacer(Modifier.height(10.dp))
        FieldLabel("作答留白")
        MistakeChoiceRow(
            PaperSpacing.entries.map { it.name to it.label },
            uiState.spacing.name,
            MistakeSpacingChange(viewModel),
        )
        // Fixed hint text: only question text is exported, without pictures, and auto mode
        // switches to landscape A4 for long questions.
        Text(
            text = "仅导出题干文字，不包含题图；自动模式会在长题干时使用横向 A4，系统会自动分页。",
            modifier = Modifier.padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
