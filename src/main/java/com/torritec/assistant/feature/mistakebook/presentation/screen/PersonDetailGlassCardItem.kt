/*
 * Renders one lazy-list item: a glass card with 24 dp rounded corners whose content is
 * PersonDetailCardContent, which receives the UI state, the print callback and the view model
 * unchanged.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailViewModel

internal class PersonDetailGlassCardItem(
    private val state: State<PersonDetailUiState>,
    private val onPrint: (String, List<String>) -> Unit,
    private val viewModel: PersonDetailViewModel
) {
    @Composable
    operator fun invoke(it: LazyItemScope) {
        // The state is handed over unread, so this wrapper itself never reads its value and does
        // not recompose when it changes.
        GlassCard(shape = RoundedCornerShape(24.dp), content = { PersonDetailCardContent(state, onPrint, viewModel) })
    }
}
