/*
 * Hosts the result screen as a navigation destination, sending its home and retry callbacks to the
 * paper list and practice routes with the same back-stack options.
 */
package com.torritec.assistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torritec.assistant.presentation.screens.ResultScreen

/**
 * Result destination - shows the result screen and leads back to the paper list
 * or into a new practice run of a paper.
 */
class ResultDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        ResultScreen(
            onNavigateToHome = {
                navController.navigate(NavigationDestinations.PaperList.route) {
                    // Pops every entry above the paper list, this result included, but keeps the
                    // list itself; if the list is not on the stack, nothing is popped.
                    popUpTo(NavigationDestinations.PaperList.route) { inclusive = false }
                    // Reuses the paper list entry when it is already on top instead of pushing a
                    // duplicate.
                    launchSingleTop = true
                }
            },
            onRetryPractice = { paperId: String ->
                navController.navigate(
                    NavigationDestinations.Practice.createRoute(
                        paperId
                    )
                ) {
                    // Clears back to the paper list before the new practice run, so back from it
                    // skips this result.
                    popUpTo(NavigationDestinations.PaperList.route) { inclusive = false }
                    launchSingleTop = true
                }
            }
        )
    }
}
