/*
 * Callback that only records its bound person in pendingDeletePerson as pending deletion; no
 * removal happens in this code.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState

import com.torritec.assistant.feature.mistakebook.domain.model.Person

private class DeletePersonAction(
    private val person: Person,
    private val pendingDeletePerson: MutableState<Person?>,
) : () -> Unit {
    override fun invoke() = run { pendingDeletePerson.value = person }
}
