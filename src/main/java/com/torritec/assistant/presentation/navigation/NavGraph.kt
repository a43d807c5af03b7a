package com.torritec.assistant.presentation.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.torritec.assistant.presentation.screens.AddLocationAlarmScreen
import com.torritec.assistant.presentation.screens.CreateScreen
import com.torritec.assistant.presentation.screens.HistoryScreen
import com.torritec.assistant.presentation.screens.LocationAlarmScreen
import com.torritec.assistant.presentation.screens.LoginScreen
import com.torritec.assistant.presentation.screens.MistakeEditorScreen
import com.torritec.assistant.presentation.screens.MistakeHomeScreen
import com.torritec.assistant.presentation.screens.MistakePaperScreen
import com.torritec.assistant.presentation.screens.MistakeReviewScreen
import com.torritec.assistant.presentation.screens.MistakeSettingsScreen
import com.torritec.assistant.presentation.screens.PaperDetailScreen
import com.torritec.assistant.presentation.screens.PaperListScreen
import com.torritec.assistant.presentation.screens.PersonDetailScreen
import com.torritec.assistant.presentation.screens.PracticeScreen
import com.torritec.assistant.presentation.screens.ProfileScreen
import com.torritec.assistant.presentation.screens.ResultScreen
import com.torritec.assistant.presentation.screens.SettingsScreen
import com.torritec.assistant.presentation.screens.SplashScreen

/**
 * Milliseconds, shared by all four transitions below, so push and pop animations always run the
 * same length.
 */
private const val ANIMATION_DURATION = 100

/**
 * Builds every screen's route. isAgreed only reaches the splash screen, and a caller passing
 * another startDestination skips the splash entirely.
 */
@Composable
fun NavGraph(
    navController: NavHostController,
    startDestination: String = NavigationDestinations.Splash.route,
    modifier: Modifier = Modifier,
    isAgreed: Boolean = false
) {
    // Forward navigation slides content left, and popping slides it right, so going back visibly
    // reverses the forward motion.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
        enterTransition = {
            slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = tween(ANIMATION_DURATION)
            )
        },
        exitTransition = {
            slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = tween(ANIMATION_DURATION)
            )
        },
        popEnterTransition = {
            slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Right,
                animationSpec = tween(ANIMATION_DURATION)
            )
        },
        popExitTransition = {
            slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Right,
                animationSpec = tween(ANIMATION_DURATION)
            )
        }
    ) {
        composable(route = NavigationDestinations.Splash.route) {
            SplashScreen(
                isAgreed = isAgreed,
                onNavigateToMain = {
                    navController.navigate(NavigationDestinations.PaperList.route) {
                        // Removing the splash entry itself means Back from the paper list leaves
                        // the app instead of showing the splash again.
                        popUpTo(NavigationDestinations.Splash.route) { inclusive = true }
                        // Keeps a second trigger of onNavigateToMain from stacking a duplicate
                        // paper list on top of the first.
                        launchSingleTop = true
                    }
                }
            )
        }

        composable(route = NavigationDestinations.PaperList.route) {
            PaperListScreen(navController = navController)
        }

        // Argument names must match the placeholders in the route string. A value that does not
        // parse as a Long will not match this destination.
        composable(
            route = NavigationDestinations.PaperDetail.route,
            arguments = listOf(navArgument("paperId") { type = NavType.LongType })
        ) { PaperDetailScreen(navController = navController) }

        composable(
            route = NavigationDestinations.Practice.route,
            arguments = listOf(navArgument("paperId") { type = NavType.LongType })
        ) { PracticeScreen(navController = navController) }

        composable(
            route = NavigationDestinations.Result.route,
            arguments = listOf(navArgument("historyId") { type = NavType.LongType })
        ) { ResultScreen(navController = navController) }

        composable(route = NavigationDestinations.Create.route) {
            CreateScreen(navController = navController)
        }

        composable(route = NavigationDestinations.LocationAlarm.route) {
            LocationAlarmScreen(navController = navController)
        }

        composable(route = NavigationDestinations.MistakeHome.route) {
            MistakeHomeScreen(navController = navController)
        }

        composable(
            route = NavigationDestinations.PersonDetail.route,
            arguments = listOf(navArgument("personId") { type = NavType.LongType })
        ) { PersonDetailScreen(navController = navController) }

        // Review needs both IDs. A caller that omits either one cannot reach this route, because
        // neither argument has a default.
        composable(
            route = NavigationDestinations.MistakeReview.route,
            arguments = listOf(
                navArgument("mistakeId") { type = NavType.LongType },
                navArgument("personId") { type = NavType.LongType }
            )
        ) { MistakeReviewScreen(navController = navController) }

        composable(
            route = NavigationDestinations.MistakeEditor.route,
            arguments = listOf(
                navArgument("mistakeId") { type = NavType.LongType },
                navArgument("personId") { type = NavType.LongType }
            )
        ) { MistakeEditorScreen(navController = navController) }

        // mistakeIds is one string rather than a Long, so the screen receives the IDs in a single
        // value.
        composable(
            route = NavigationDestinations.MistakePaper.route,
            arguments = listOf(
                navArgument("personId") { type = NavType.LongType },
                navArgument("mistakeIds") { type = NavType.StringType }
            )
        ) { MistakePaperScreen(navController = navController) }

        composable(route = NavigationDestinations.MistakeSettings.route) {
            MistakeSettingsScreen(navController = navController)
        }

        composable(
            route = NavigationDestinations.AddLocationAlarm.route,
            arguments = listOf(navArgument("alarmId") { type = NavType.LongType })
        ) { AddLocationAlarmScreen(navController = navController) }

        composable(route = NavigationDestinations.History.route) {
            HistoryScreen(navController = navController)
        }

        composable(route = NavigationDestinations.Settings.route) {
            SettingsScreen(navController = navController)
        }

        composable(
            route = NavigationDestinations.Profile.route,
            arguments = listOf(
                navArgument("showInviteDialog") {
                    // The default is what makes this argument optional. Routes that leave it out
                    // open the profile with the invite dialog hidden.
                    type = NavType.BoolType
                    defaultValue = false
                }
            )
        ) { ProfileScreen(navController = navController) }

        composable(route = NavigationDestinations.Login.route) {
            LoginScreen(navController = navController)
        }
    }
}
