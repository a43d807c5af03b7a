/*
 * Stores the chosen ThemePreference as its enum name in a preferences DataStore named
 * "theme_preferences". themePreference maps each DataStore emission back to an enum value, and
 * setThemePreference writes the name. A save therefore reaches every collector as a new emission.
 */
package com.torritec.assistant.presentation.theme

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate keeps a single DataStore per file for the process; DataStore
 * does not allow two active instances on the same file.
 */
private val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "theme_preferences")

/**
 * 主题管理器：把主题偏好保存在自己的 DataStore 中。
 */
@Singleton
class ThemeManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val themeKey = stringPreferencesKey("theme_preference")

    /**
     * A missing or unknown stored name reads as SYSTEM.
     */
    val themePreference: Flow<ThemePreference> = context.themeDataStore.data.map { preferences ->
        ThemePreference.entries.firstOrNull { it.name == preferences[themeKey] } ?: ThemePreference.SYSTEM
    }

    suspend fun setThemePreference(themePreference: ThemePreference) {
        // edit is a suspending, atomic read-modify-write, so callers must be in a coroutine, and
        // it returns after the write is stored.
        context.themeDataStore.edit { it[themeKey] = themePreference.name }
    }
}
