/*
 * Draws a floating glass-style bottom dock with five tabs and one sliding highlight, and sends tab
 * taps to the navigation controller. The selected tab is worked out on each recomposition from the
 * current back stack entry, so the highlight follows navigation itself rather than the tap. The
 * dock measures its own width, splits it into equal slots, and animates a single highlight box to
 * the offset of the selected slot. A row of equally weighted tab columns is drawn over that box.
 * Each tap navigates with saved and restored state, so every tab keeps its own back stack when the
 * user switches away and back.
 */
package com.torritec.assistant.presentation.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.torritec.assistant.presentation.components.glass.glassSurface
import com.torritec.assistant.presentation.components.glass.isGlassDark
import com.torritec.assistant.presentation.navigation.NavigationDestinations

@Composable
fun BottomNavigationBar(navController: NavHostController) {
    // The order of this list sets both the left-to-right tab order and the index used to place the
    // highlight; the second value is the visible label, while dest.title is used as the icon's
    // content description.
    val items = listOf(
        NavigationDestinations.PaperList to "内容",
        NavigationDestinations.Create to "创建",
        NavigationDestinations.LocationAlarm to "闹钟",
        NavigationDestinations.MistakeHome to "错题",
        NavigationDestinations.Profile to "我的"
    )

    // Reading the back stack entry as state makes this composable recompose on every navigation
    // change, which is what moves the highlight.
    val navBackStackEntry = navController.currentBackStackEntryAsState().value
    val currentDestination = navBackStackEntry?.destination
    val isDark = isGlassDark()
    val accentColor = MaterialTheme.colorScheme.primary

    // Matching against the whole hierarchy lets a destination nested under a tab's route still
    // select that tab. With no match, such as a screen outside these five or a null entry,
    // indexOfFirst gives -1 and coerceAtLeast(0) falls back to the first tab, so the highlight
    // never sits off-screen.
    val currentIndex = items.indexOfFirst { (dest, _) ->
        currentDestination?.hierarchy?.any { it.route == dest.route } == true
    }.coerceAtLeast(0)

    val dockShape = RoundedCornerShape(30.dp)
    val itemShape = RoundedCornerShape(24.dp)
    // Shared by the highlight box and the Row so the indicator covers exactly one tab's height.
    val itemHeight = 54.dp

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp)
            .padding(bottom = 10.dp)
    ) {
        // BoxWithConstraints supplies maxWidth after the 6.dp inner padding, and the slot
        // arithmetic below relies on that width.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .glassSurface(shape = dockShape)
                .padding(6.dp)
        ) {
            // For example, a 330.dp inner width gives 66.dp slots and a 62.dp indicator, and index
            // 2 targets 66*2+2 = 134.dp. This lines up with the tabs only because every column
            // below uses weight(1f) across the same width.
            val slotWidth = maxWidth / items.size
            val indicatorPadding = 2.dp
            val indicatorWidth = slotWidth - indicatorPadding * 2
            val targetOffset = slotWidth * currentIndex + indicatorPadding
            // Slides the highlight under the selected slot
            val indicatorOffset by animateDpAsState(
                targetValue = targetOffset,
                animationSpec = spring(
                    dampingRatio = 0.85f,
                    stiffness = 560f
                ),
                label = "dockIndicator"
            )

            // Declared before the Row, so it is drawn behind the icons and labels. The alphas give
            // a faint gradient in dark mode and a near-opaque white one in light mode.
            Box(
                modifier = Modifier
                    .offset(x = indicatorOffset, y = 0.dp)
                    .width(indicatorWidth)
                    .height(itemHeight)
                    .clip(itemShape)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.White.copy(alpha = if (isDark) 0.14f else 0.82f),
                                Color.White.copy(alpha = if (isDark) 0.05f else 0.55f)
                            )
                        )
                    )
                    .border(1.dp, Color.White.copy(alpha = if (isDark) 0.1f else 0.85f), itemShape)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                items.forEachIndexed { index, (dest, label) ->
                    val isSelected = index == currentIndex
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(itemShape)
                            .clickable {
                                // Profile is navigated through createRoute(false) rather than its
                                // plain route value, while selection above still compares against
                                // dest.route.
                                val route = if (dest == NavigationDestinations.Profile) {
                                    NavigationDestinations.Profile.createRoute(false)
                                } else {
                                    dest.route
                                }
                                navController.navigate(route) {
                                    // Popping to the graph's start destination with saveState
                                    // stops the back stack from growing on each tab switch.
                                    // launchSingleTop avoids a duplicate entry when the current
                                    // tab is tapped again, and restoreState brings back what was
                                    // saved when that tab was last left.
                                    popUpTo(navController.graph.findStartDestination().id) {
                                        saveState = true
                                    }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The else branch covers any destination outside the five listed here by
                        // showing the Home icon.
                        val icon = when (dest) {
                            NavigationDestinations.PaperList -> Icons.Default.Home
                            NavigationDestinations.Create -> Icons.Default.AddCircle
                            NavigationDestinations.LocationAlarm -> Icons.Default.LocationOn
                            NavigationDestinations.MistakeHome -> Icons.AutoMirrored.Filled.List
                            NavigationDestinations.Profile -> Icons.Default.Person
                            else -> Icons.Default.Home
                        }
                        // Tint and the label's color and weight all switch on isSelected, so the
                        // selected tab's icon and text change together.
                        Icon(
                            imageVector = icon,
                            contentDescription = dest.title,
                            modifier = Modifier.size(21.dp),
                            tint = if (isSelected) accentColor else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = label,
                            color = if (isSelected) accentColor else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 10.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}
