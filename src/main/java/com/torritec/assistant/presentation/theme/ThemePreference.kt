/*
 * Lists the three choices for the app's theme: follow the system, light, or dark.
 */
package com.torritec.assistant.presentation.theme

/**
 * 主题偏好：跟随系统、浅色或深色。
 */
enum class ThemePreference {
    SYSTEM,
    LIGHT,
    DARK,
}
