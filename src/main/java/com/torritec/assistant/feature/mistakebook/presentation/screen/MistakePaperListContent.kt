/*
 * Builds the rows of a lazy list for the mistake-paper screen as a function object that a lazy
 * list can invoke as its content. Each invocation reads the current value of the shared UI state
 * to decide which rows exist, while the composables it places get the State itself and the view
 * model. Rows come in a fixed order: header, an optional export banner, the filter bar, then
 * either an empty notice or one row per mistake, and a closing spacer.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeEmptyState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

internal class MistakePaperListContent(
    private val viewModel: MistakePaperViewModel,
    private val uiState: State<MistakePaperUiState>,
    private val context: Context
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        with(scope) {
            item {
                MistakePaperListHeader(
                    viewModel = viewModel,
                    uiState = uiState
                )

            }
            // The banner row exists only while the state holds an exported file.
            if (uiState.value.exportedFile != null) {
                item {
                    MistakePaperExportBanner(
                        uiState = uiState,
                        viewModel = viewModel,
                        context = context
                    )

                }
            }
            item {
                MistakePaperFilterBar(
                    uiState = uiState,
                    viewModel = viewModel
                )

            }

            // The empty notice needs both no mistakes and loading finished; while loading with an
            // empty list, the else branch adds zero rows.
            if (uiState.value.mistakes.isEmpty() && !uiState.value.isLoading) {
                item {
                    MistakeEmptyState(
                        title = "错题本空空如也",
                        detail = "目前没有符合条件的错题记录"
                    )

                }
            } else {
                // PersonDetailMistakeKey supplies each row's key, and MistakeItemContent draws
                // each row.
                items(
                    items = uiState.value.mistakes,
                    key = PersonDetailMistakeKey,
                    itemContent = MistakeItemContent(
                        viewModel = viewModel,
                        uiState = uiState
                    )
                )
            }

            item {
                // Adds 16 dp of space after the last row.
                Spacer(Modifier.height(16.dp))

            }
        }
    }
}
