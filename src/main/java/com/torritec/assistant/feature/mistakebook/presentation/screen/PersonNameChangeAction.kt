/*
 * Copies each incoming name string into the shared name state unchanged, with no trimming or
 * validation.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.runtime.MutableState

private class PersonNameChangeAction(private val name: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        name.value = it
    }
}
