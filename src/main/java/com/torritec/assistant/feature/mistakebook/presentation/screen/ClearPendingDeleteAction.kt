/*
 * Sets the shared pending-delete person back to null when invoked. No person stays marked, and
 * nothing is deleted.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState
import com.torritec.assistant.feature.mistakebook.domain.model.Person

private class ClearPendingDeleteAction(
    private val pendingDeletePerson: MutableState<Person?>
) : Function0<Unit> {
    override fun invoke() {
        pendingDeletePerson.value = null
    }
}
