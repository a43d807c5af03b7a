/*
 * Defines a light and a dark Material 3 color scheme and the theme wrapper that picks one from a
 * ThemePreference. SYSTEM is resolved through isSystemInDarkTheme during composition, so it
 * follows the device setting when that changes. Any color role not set here takes Material 3's
 * default for that scheme.
 */
package com.torritec.assistant.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Only the listed roles are overridden; every other role keeps the lightColorScheme default.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF2F6BFF),
    onPrimary = Color.White,
    secondary = Color(0xFF4E8CFF),
    background = Color(0xFFF3F6FB),
    onBackground = Color(0xFF172033),
    surface = Color.White,
    onSurface = Color(0xFF172033),
    surfaceVariant = Color(0xFFE4E9F2),
    onSurfaceVariant = Color(0xFF5B6478),
    outline = Color(0xFFC3CAD8),
    error = Color(0xFFD93A3A),
)

/**
 * Only the listed roles are overridden; every other role keeps the darkColorScheme default.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF7EA6FF),
    onPrimary = Color(0xFF0B1A3D),
    secondary = Color(0xFF9BBBFF),
    background = Color(0xFF0E1320),
    onBackground = Color(0xFFE7EBF4),
    surface = Color(0xFF1A2133),
    onSurface = Color(0xFFE7EBF4),
    surfaceVariant = Color(0xFF262E42),
    onSurfaceVariant = Color(0xFFA3ACC0),
    outline = Color(0xFF3A4358),
    error = Color(0xFFFF6B6B),
)

/**
 * 应用主题：SYSTEM 跟随系统深浅色，LIGHT 与 DARK 固定配色。
 * 深色时未指定颜色的文字取 onBackground，浅色保持默认。
 */
@Composable
fun TorritecAssistantTheme(
    themePreference: ThemePreference,
    content: @Composable () -> Unit
) {
    // The when over the enum is exhaustive, so adding a ThemePreference value will not compile
    // until it is mapped here.
    val dark = when (themePreference) {
        ThemePreference.SYSTEM -> isSystemInDarkTheme()
        ThemePreference.LIGHT -> false
        ThemePreference.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors) {
        // In light mode, content keeps the LocalContentColor value already in effect at this
        // point; only dark mode replaces it.
        val contentColor = if (dark) DarkColors.onBackground else LocalContentColor.current
        CompositionLocalProvider(LocalContentColor provides contentColor, content = content)
    }
}
