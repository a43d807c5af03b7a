/*
 * Adds the mistake-book home rows to a lazy list: a header, an add-person button, then either an
 * empty label or one card per person summary read from the current state.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeHomeUiState

internal fun LazyListScope.mistakeHomeContent(state: State<MistakeHomeUiState>, showAddDialog: MutableState<Boolean>, onPersonClick: (String) -> Unit) {
    item { MistakeHomeHeader(state) }
    item { AddPersonButton(showAddDialog) }
    // With no people, the empty label stands in for the cards.
    if (state.value.people.isEmpty()) item { EmptyPeopleLabel() }
    else {
        val people = state.value.people
        // Rows are keyed by person id, so items keep their identity when the list changes; each
        // card's click passes that same id.
        items(people.size, key = { index -> people[index].person.id }) { index -> val summary = people[index]; PersonCard(summary, onClick = { onPersonClick(summary.person.id) }) }
    }
}
