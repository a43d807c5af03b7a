/*
 * Renders, as one lazy-list item, the settings card for the default subject, paper edition and
 * answer spacing. Each choice row reads its selected key from the current state value and passes
 * the picked key to the matching view model update method. MistakeSettingsSummaryItem wraps a new
 * instance in a lambda for the list.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import com.torritec.assistant.feature.mistakebook.domain.model.SUBJECTS
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeChoiceRow
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel

/**
 * Keeps the State holder rather than a snapshot, so every recomposition reads state.value afresh.
 */
private class SettingsItemContent(
    private val viewModel: MistakeSettingsViewModel,
    private val state: State<MistakeSettingsUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsCard("录题与组卷默认值") {
            SettingLabel("默认学科")
            // Each subject string is both key and label, so the selected key is the subject
            // itself.
            MistakeChoiceRow(
                SUBJECTS.map { it to it },
                state.value.defaults.subject,
                viewModel::updateDefaultSubject,
            )
            Spacer(Modifier.height(12.dp))
            // These keys are typed by hand and must equal PaperEdition entry names; picking 学生版
            // sends STUDENT to the lookup.
            SettingLabel("默认试卷版本")
            // Choices are keyed by enum name; unknown names are ignored
            MistakeChoiceRow(
                listOf("STUDENT" to "学生版", "PARENT" to "家长版"),
                state.value.defaults.edition.name,
                { name -> PaperEdition.entries.firstOrNull { it.name == name }?.let(viewModel::updateDefaultEdition) },
            )
            Spacer(Modifier.height(12.dp))
            SettingLabel("默认作答留白")
            // Keys and labels come from PaperSpacing entries themselves, so every entry gets a
            // choice here.
            MistakeChoiceRow(
                PaperSpacing.entries.map { it.name to it.label },
                state.value.defaults.spacing.name,
                { name -> PaperSpacing.entries.firstOrNull { it.name == name }?.let(viewModel::updateDefaultSpacing) },
            )
        }
    }
}

/** 设置页第一项：录题与组卷默认值卡片。 */
internal fun MistakeSettingsSummaryItem(
    viewModel: MistakeSettingsViewModel,
    state: State<MistakeSettingsUiState>,
): @Composable LazyItemScope.() -> Unit = { with(SettingsItemContent(viewModel, state)) { invoke() } }
