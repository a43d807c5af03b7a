/*
 * Turns a name-and-grade save callback into a no-argument action that reads both state values only
 * when it is invoked.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState

internal class AddPersonConfirm(
    private val onSave: (String, String) -> Unit,
    private val nameState: MutableState<String>,
    private val gradeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSave(nameState.value, gradeState.value)
    }
}
