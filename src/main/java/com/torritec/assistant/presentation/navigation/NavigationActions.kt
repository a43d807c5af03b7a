/*
 * Sends one NavHostController to the practice, create and profile routes from
 * NavigationDestinations, with the same back-stack options for all three.
 */
package com.torritec.assistant.presentation.navigation

import androidx.navigation.NavHostController

/**
 * 导航操作封装
 */
class NavigationActions(private val navController: NavHostController) {
    
    fun navigateToPractice(paperId: String) {
        navController.navigate(NavigationDestinations.Practice.createRoute(paperId)) {
            // Pops down to the start destination and saves the popped screens' state so that
            // restoreState can bring it back; launchSingleTop avoids putting a second copy of the
            // top screen on the stack.
            popUpTo(navController.graph.startDestinationId) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }

    fun navigateToCreate() {
        navController.navigate(NavigationDestinations.Create.route) {
            popUpTo(navController.graph.startDestinationId) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }

    fun navigateToProfile() {
        // No argument is passed, so the route becomes profile/false.
        navController.navigate(NavigationDestinations.Profile.createRoute()) {
            popUpTo(navController.graph.startDestinationId) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }
}
