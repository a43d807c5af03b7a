/*
 * Deletes the captured person through the view model by id, then clears the shared pending-delete
 * state so no person stays marked.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel

private class ConfirmDeletePersonAction(
    private val viewModel: MistakeSettingsViewModel,
    private val person: Person,
    private val pendingDeletePerson: MutableState<Person?>
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deletePerson(person.id)
        // This line runs only after deletePerson returns, so an exception from that call leaves
        // the person still marked.
        pendingDeletePerson.value = null
    }
}
