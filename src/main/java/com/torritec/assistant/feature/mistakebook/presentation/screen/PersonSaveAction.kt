/*
 * Reads the name and grade at invoke time, not when the object is built, and hands them to onSave
 * in that order.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState

private class PersonSaveAction(
    private val onSave: (String, String) -> Unit,
    private val name: MutableState<String>,
    private val grade: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        onSave(name.value, grade.value)
    }
}
