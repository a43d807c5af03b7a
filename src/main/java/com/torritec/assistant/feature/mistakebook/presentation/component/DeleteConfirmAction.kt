/*
 * Callable object that, when invoked, clears confirmDelete, then calls onDismiss and finally
 * onDelete, always in that order.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import androidx.compose.runtime.MutableState

private class DeleteConfirmAction(
    private val onDismiss: () -> Unit,
    private val onDelete: () -> Unit,
    private val confirmDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
        onDismiss()
        onDelete()
    }
}
