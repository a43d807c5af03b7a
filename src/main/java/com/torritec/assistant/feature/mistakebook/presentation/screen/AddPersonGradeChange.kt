/*
 * Writes each grade string it receives into the shared mutable state, replacing the previous
 * value.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState

internal class AddPersonGradeChange(
    private val gradeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        gradeState.value = it
    }
}
