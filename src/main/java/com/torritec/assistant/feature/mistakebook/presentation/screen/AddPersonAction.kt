/*
 * Callback that opens the person dialog with no person selected: invoking it sets editingPerson to
 * null, then showPersonDialog to true.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState

import com.torritec.assistant.feature.mistakebook.domain.model.Person

private class AddPersonAction(
    private val editingPerson: MutableState<Person?>,
    private val showPersonDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = run { editingPerson.value = null; showPersonDialog.value = true }
}
