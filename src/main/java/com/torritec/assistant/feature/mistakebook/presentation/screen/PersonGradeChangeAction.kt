/*
 * Copies each incoming grade string into the shared grade state unchanged, with no trimming or
 * validation.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState

private class PersonGradeChangeAction(private val grade: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        grade.value = it
    }
}
