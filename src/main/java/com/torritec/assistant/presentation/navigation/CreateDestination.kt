/*
 * Hosts the create screen as a navigation destination and turns its three callbacks into
 * NavHostController pushes. Profile and invite both open the profile route, built with false or
 * true, and login opens the plain login route.
 */
package com.torritec.assistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torritec.assistant.presentation.screens.CreateScreen

/**
 * Create destination - shows the create screen; two callbacks open the profile route, one the login.
 */
class CreateDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Each call navigates without popUpTo, so the new route is pushed on top and back returns
        // here.
        CreateScreen(
            onNavigateToProfile = {
                navController.navigate(NavigationDestinations.Profile.createRoute(false))
            },
            onNavigateToInvite = {
                navController.navigate(NavigationDestinations.Profile.createRoute(true))
            },
            onNavigateToLogin = {
                navController.navigate(NavigationDestinations.Login.route)
            }
        )
    }
}
