/*
 * Lays out the root screen. A remembered navigation controller is observed, and its current route
 * decides whether the bottom bar is drawn. The Scaffold sits inside GlassBackground, and NavGraph
 * receives the controller, the Scaffold padding and isAgreed.
 */
package com.torritec.assistant.presentation

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.torritec.assistant.presentation.components.BottomNavigationBar
import com.torritec.assistant.presentation.components.glass.GlassBackground
import com.torritec.assistant.presentation.navigation.NavGraph
import com.torritec.assistant.presentation.navigation.NavigationDestinations

@Composable
fun MainScreen(isAgreed: Boolean = false) {
    val navController = rememberNavController()
    // Collected as state, so each navigation recomposes the screen and re-checks the route.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is null before any destination is on the back stack; null is not in the set, so the bar
    // stays hidden.
    val currentRoute = navBackStackEntry?.destination?.route
    
    // 顶级路由列表：只有这几个页面显示底部导航栏
    val topLevelRoutes = remember {
        setOf(
            NavigationDestinations.PaperList.route,
            NavigationDestinations.Create.route,
            NavigationDestinations.LocationAlarm.route,
            NavigationDestinations.MistakeHome.route,
            NavigationDestinations.Profile.route
        )
    }
    
    // 玻璃背景
    GlassBackground {
        // Zero window insets keep the Scaffold from adding system-bar padding, so paddingValues
        // covers only the bottom bar when it is shown.
        Scaffold(
            bottomBar = {
                // 只在顶级页面显示底部导航栏
                if (currentRoute in topLevelRoutes) {
                    BottomNavigationBar(navController = navController)
                }
            },
            containerColor = Color.Transparent,  // Transparent 让 GlassBackground 显示
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { paddingValues ->
            NavGraph(
                navController = navController,
                modifier = Modifier.padding(paddingValues),
                isAgreed = isAgreed
            )
        }
    }
}
