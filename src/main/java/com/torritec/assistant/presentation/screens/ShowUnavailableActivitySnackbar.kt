/*
 * Displays a fixed snackbar reporting that the current Activity could not be obtained.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showUnavailableActivitySnackbar(
    snackbarHostState: SnackbarHostState
) {
    // Suspends the caller until the snackbar is dismissed.
    snackbarHostState.showSnackbar("无法获取当前Activity")
}
