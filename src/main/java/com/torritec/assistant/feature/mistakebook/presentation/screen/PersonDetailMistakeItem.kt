/*
 * Renders the mistake card at a list index, marks it selected when its id is in selectedIds, and
 * routes its clicks.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake

private class PersonDetailMistakeItem(
    private val items: List<Mistake>,
    private val selectedIds: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>,
    private val onOpenMistake: (String, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mistake = items[index]
        // The mode is read when the click happens. In selection mode the click toggles this id;
        // otherwise it opens the mistake together with its personId.
        MistakeCard(mistake = mistake, selected = selectedIds.value.contains(mistake.id), selectionMode = selectionMode.value, onClick = { if (selectionMode.value) {
                    toggleSelection(selectedIds, selectionMode, mistake.id)
                } else {
                    onOpenMistake(mistake.id, mistake.personId)
                } })
    }
}
