/*
 * Callable object that, when invoked, only sets the shared confirmDelete flag back to false.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import androidx.compose.runtime.MutableState

private class ClearConfirmAction(private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
    }
}
