/*
 * Lets the user pick the app theme from three chips. A chip shows as selected when it equals the
 * latest value of the ViewModel's themePreference flow. Tapping a chip calls setThemePreference.
 * The selection has no local state of its own: it changes only when the flow emits the saved
 * value.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.presentation.components.glass.GlassChip
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassSectionHeader
import com.torritec.assistant.presentation.theme.ThemePreference

/**
 * 系统设置页：主题选择立即保存，MainActivity 收集 ThemeManager 的偏好并应用
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel = hiltViewModel(),
    onBack: () -> Unit = {}
) {
    // Until the flow emits its first value, the screen assumes SYSTEM, so the SYSTEM chip can
    // appear selected for a moment even when another preference is stored.
    val themePreference by viewModel.themePreference.collectAsState(initial = ThemePreference.SYSTEM)

    GlassScaffold(title = "系统设置", onBack = onBack) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            GlassSectionHeader("主题", "跟随系统或固定浅色、深色")
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // This list fixes the chips' order and labels, and weight(1f) gives each chip an
                // equal share of the row. A new ThemePreference value appears only if a pair is
                // added here.
                listOf(ThemePreference.SYSTEM to "跟随系统", ThemePreference.LIGHT to "浅色", ThemePreference.DARK to "深色").forEach { (preference, label) ->
                    GlassChip(label, themePreference == preference, { viewModel.setThemePreference(preference) }, Modifier.weight(1f))
                }
            }
        }
    }
}
