/*
 * Calls onNavigateToLogin and then onDismiss, always in that order.
 */
package com.torritec.assistant.presentation.screens

internal class LoginRequiredAction(
    private val onNavigateToLogin: () -> Unit,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToLogin()
        onDismiss()
    }
}
