/*
 * Builds the app's single Compose navigation host. It maps each route in NavigationDestinations to
 * a screen and turns each screen's callbacks into navigate or popBackStack calls, using
 * createRoute wherever a route carries ids. One set of slide transitions is declared on NavHost
 * and applies to every destination. In each composable, the navArgument names and types have to
 * match the placeholders in that route's string. Only the AddLocationAlarm and Profile entries
 * read their arguments from the back stack entry here; Result and Create hand the whole entry to
 * their destination wrappers.
 */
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
import com.torritec.assistant.presentation.screens.HistoryScreen
import com.torritec.assistant.presentation.screens.LocationAlarmScreen
import com.torritec.assistant.presentation.screens.LoginScreen
import com.torritec.assistant.feature.mistakebook.presentation.screen.MistakeEditorScreen
import com.torritec.assistant.feature.mistakebook.presentation.screen.MistakeHomeScreen
import com.torritec.assistant.feature.mistakebook.presentation.screen.MistakePaperScreen
import com.torritec.assistant.feature.mistakebook.presentation.screen.MistakeReviewScreen
import com.torritec.assistant.feature.mistakebook.presentation.screen.MistakeSettingsScreen
import com.torritec.assistant.feature.mistakebook.presentation.screen.PersonDetailScreen
import com.torritec.assistant.presentation.screens.PaperDetailScreen
import com.torritec.assistant.presentation.screens.PaperListScreen
import com.torritec.assistant.presentation.screens.PracticeScreen
import com.torritec.assistant.presentation.screens.ProfileScreen
import com.torritec.assistant.presentation.screens.SettingsScreen
import com.torritec.assistant.presentation.screens.SplashScreen

/**
 * Duration in milliseconds shared by all four transitions, so every screen change takes 100 ms.
 */
private const val ANIMATION_DURATION = 100

/**
 * The caller owns navController and keeps it across recompositions. Every callback below pushes
 * onto or pops from its back stack. isAgreed is forwarded only to SplashScreen, and the start
 * destination defaults to Splash.
 */
@Composable
fun NavGraph(
    navController: NavHostController,
    startDestination: String = NavigationDestinations.Splash.route,
    modifier: Modifier = Modifier,
    isAgreed: Boolean = false
) {
    // Forward navigation slides toward the left and pops slide toward the right, so Back plays as
    // the reverse of the step that opened the screen.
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
        // Splash is the only destination here that removes itself when it leaves.
        composable(route = NavigationDestinations.Splash.route) {
            SplashScreen(
                isAgreed = isAgreed,
                onNavigateToMain = {
                    navController.navigate(NavigationDestinations.PaperList.route) {
                        // Including Splash in popUpTo takes it off the stack, so Back from
                        // PaperList leaves the graph instead of showing the splash again.
                        popUpTo(NavigationDestinations.Splash.route) { inclusive = true }
                        // launchSingleTop stops a second PaperList from being stacked if
                        // onNavigateToMain fires more than once.
                        launchSingleTop = true
                    }
                }
            )
        }

        composable(route = NavigationDestinations.PaperList.route) {
            // createRoute fills the paperId placeholder with the clicked paper's id, which the
            // PaperDetail entry below declares as a string.
            PaperListScreen(onPaperClick = { navController.navigate(NavigationDestinations.PaperDetail.createRoute(it)) })
        }

        // Argument names must match the placeholders in the route string; ids are strings.
        composable(
            route = NavigationDestinations.PaperDetail.route,
            arguments = listOf(navArgument("paperId") { type = NavType.StringType })
        ) {
            // PaperDetailScreen gets no paperId parameter from this entry, only callbacks.
            PaperDetailScreen(
                onStartPractice = { navController.navigate(NavigationDestinations.Practice.createRoute(it)) },
                onBack = { navController.popBackStack() }
            )
        }

        composable(
            route = NavigationDestinations.Practice.route,
            arguments = listOf(navArgument("paperId") { type = NavType.StringType })
        ) {
            // onFinish pushes Result on top of Practice without popping it, so Back from Result
            // comes back to Practice.
            PracticeScreen(
                onBack = { navController.popBackStack() },
                onFinish = { navController.navigate(NavigationDestinations.Result.createRoute(it)) }
            )
        }

        // Result is reached both after a practice run and from HistoryScreen. In both cases the
        // route holds a historyId string, and ResultDestination.Content receives the back stack
        // entry.
        composable(
            route = NavigationDestinations.Result.route,
            arguments = listOf(navArgument("historyId") { type = NavType.StringType })
        ) { with(ResultDestination(navController)) { Content(it) } }

        // Create declares no arguments; CreateDestination renders the screen from the entry it is
        // given.
        composable(route = NavigationDestinations.Create.route) {
            with(CreateDestination(navController)) { Content(it) }
        }

        composable(route = NavigationDestinations.LocationAlarm.route) {
            // The no-argument createRoute opens the alarm screen for a new alarm, and
            // createRoute(it) opens it for the alarm being edited.
            LocationAlarmScreen(
                onAddAlarm = { navController.navigate(NavigationDestinations.AddLocationAlarm.createRoute()) },
                onEditAlarm = { navController.navigate(NavigationDestinations.AddLocationAlarm.createRoute(it)) }
            )
        }

        composable(route = NavigationDestinations.MistakeHome.route) {
            // Settings has no arguments, so its plain route string is used directly.
            MistakeHomeScreen(
                onOpenPerson = { navController.navigate(NavigationDestinations.PersonDetail.createRoute(it)) },
                onOpenSettings = { navController.navigate(NavigationDestinations.MistakeSettings.route) }
            )
        }

        composable(
            route = NavigationDestinations.PersonDetail.route,
            arguments = listOf(navArgument("personId") { type = NavType.StringType })
        ) {
            // From a person, mistakes open in review first; the editor is reached directly only
            // when adding a new mistake.
            PersonDetailScreen(
                onBack = { navController.popBackStack() },
                // An empty mistake id opens the editor on a new mistake.
                onAddMistake = { navController.navigate(NavigationDestinations.MistakeEditor.createRoute("", it)) },
                onOpenMistake = { mistakeId, personId ->
                    navController.navigate(NavigationDestinations.MistakeReview.createRoute(mistakeId, personId))
                },
                onPrint = { personId, mistakeIds ->
                    navController.navigate(NavigationDestinations.MistakePaper.createRoute(personId, mistakeIds))
                }
            )
        }

        // Both ids travel as strings in a single route. The personId is kept so that review can
        // pass it on to the editor.
        composable(
            route = NavigationDestinations.MistakeReview.route,
            arguments = listOf(
                navArgument("mistakeId") { type = NavType.StringType },
                navArgument("personId") { type = NavType.StringType }
            )
        ) {
            // personId may be null in onEdit, and orEmpty turns that into an empty string so
            // createRoute always gets a value.
            MistakeReviewScreen(
                onBack = { navController.popBackStack() },
                onEdit = { mistakeId, personId ->
                    navController.navigate(NavigationDestinations.MistakeEditor.createRoute(mistakeId, personId.orEmpty()))
                }
            )
        }

        // Two places open this entry: PersonDetail, with an empty mistakeId for a new mistake, and
        // MistakeReview, with an existing id. Back pops to whichever screen opened it.
        composable(
            route = NavigationDestinations.MistakeEditor.route,
            arguments = listOf(
                navArgument("mistakeId") { type = NavType.StringType },
                navArgument("personId") { type = NavType.StringType }
            )
        ) { MistakeEditorScreen(onBack = { navController.popBackStack() }) }

        // mistakeIds is one comma-joined string, so the screen receives the IDs in a single value.
        composable(
            route = NavigationDestinations.MistakePaper.route,
            arguments = listOf(
                navArgument("personId") { type = NavType.StringType },
                navArgument("mistakeIds") { type = NavType.StringType }
            )
        ) { MistakePaperScreen(onBack = { navController.popBackStack() }) }

        // No arguments; Back returns to MistakeHome or to wherever settings was opened from.
        composable(route = NavigationDestinations.MistakeSettings.route) {
            MistakeSettingsScreen(onBack = { navController.popBackStack() })
        }

        // alarmId is declared as a Long here, so createRoute must put a number in that position.
        composable(
            route = NavigationDestinations.AddLocationAlarm.route,
            arguments = listOf(navArgument("alarmId") { type = NavType.LongType })
        ) {
            // -1L is used only when the entry carries no arguments bundle at all.
            AddLocationAlarmScreen(
                alarmId = it.arguments?.getLong("alarmId") ?: -1L,
                onBack = { navController.popBackStack() }
            )
        }

        // A history item opens the same Result destination that a finished practice run does.
        composable(route = NavigationDestinations.History.route) {
            HistoryScreen(
                onBack = { navController.popBackStack() },
                onHistoryClick = { navController.navigate(NavigationDestinations.Result.createRoute(it)) }
            )
        }

        composable(route = NavigationDestinations.Settings.route) {
            SettingsScreen(onBack = { navController.popBackStack() })
        }

        composable(
            route = NavigationDestinations.Profile.route,
            arguments = listOf(
                navArgument("showInviteDialog") {
                    // With defaultValue false the argument is optional, so routes that leave out
                    // showInviteDialog still match.
                    type = NavType.BoolType
                    defaultValue = false
                }
            )
        ) {
            // The Boolean fallback applies when the entry has no arguments bundle. Otherwise the
            // declared default or the passed value is read.
            ProfileScreen(
                showInviteDialog = it.arguments?.getBoolean("showInviteDialog") ?: false,
                onNavigateToMyPapers = { navController.navigate(NavigationDestinations.PaperList.route) },
                onNavigateToHistory = { navController.navigate(NavigationDestinations.History.route) },
                onNavigateToSettings = { navController.navigate(NavigationDestinations.Settings.route) },
                onNavigateToMistakes = { navController.navigate(NavigationDestinations.MistakeHome.route) },
                onNavigateToLogin = { navController.navigate(NavigationDestinations.Login.route) }
            )
        }

        composable(route = NavigationDestinations.Login.route) {
            // Success and Back both pop, which returns to the screen that opened Login, such as
            // Profile.
            LoginScreen(
                onLoginSuccess = { navController.popBackStack() },
                onBack = { navController.popBackStack() }
            )
        }
    }
}
