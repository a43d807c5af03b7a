/*
 * Callback that opens the person dialog for one existing person by storing it in editingPerson
 * before showing the dialog.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState

import com.torritec.assistant.feature.mistakebook.domain.model.Person

private class EditPersonAction(
    private val person: Person,
    private val editingPerson: MutableState<Person?>,
    private val showPersonDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Unlike the add action, editingPerson receives the bound person rather than null.
     */
    override fun invoke() = run { editingPerson.value = person; showPersonDialog.value = true }
}
