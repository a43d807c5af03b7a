/*
 * Exposes the theme manager's preference stream for the settings screen to observe, and writes a
 * newly chosen preference back through the same manager.
 */
package com.torritec.assistant.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.presentation.theme.ThemeManager
import com.torritec.assistant.presentation.theme.ThemePreference
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * 设置 ViewModel
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val themeManager: ThemeManager
) : ViewModel() {

    /**
     * 主题偏好 Flow
     */
    val themePreference: Flow<ThemePreference> = themeManager.themePreference

    /**
     * 设置主题偏好
     */
    fun setThemePreference(themePreference: ThemePreference) {
        // The write runs in viewModelScope, so it is cancelled if the ViewModel is cleared before
        // it finishes.
        viewModelScope.launch {
            themeManager.setThemePreference(themePreference)
        }
    }
}
