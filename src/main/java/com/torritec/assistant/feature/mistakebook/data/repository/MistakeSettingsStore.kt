/*
 * Keeps the mistake book's default subject and paper options in a private SharedPreferences file,
 * storing each enum by its lowercased name and reading it back by uppercasing. Every setter writes
 * with apply(), which returns before the value reaches disk.
 */
package com.torritec.assistant.feature.mistakebook.data.repository

import android.content.Context
import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperOrientation
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MistakeSettingsStore @Inject constructor(
    @ApplicationContext context: Context
) {
    private val preferences = context.getSharedPreferences("mistakebook_settings", Context.MODE_PRIVATE)

    var defaultSubject: String
        get() = preferences.getString(KEY_SUBJECT, "数学") ?: "数学"
        set(value) {
            preferences.edit().putString(KEY_SUBJECT, value).apply()
        }

    /**
     * Only the stored text "parent" maps to PARENT; any other value, including a missing key,
     * reads as STUDENT.
     */
    var defaultEdition: PaperEdition
        get() = if (preferences.getString(KEY_EDITION, "student") == "parent") PaperEdition.PARENT else PaperEdition.STUDENT
        set(value) {
            preferences.edit().putString(KEY_EDITION, value.name.lowercase()).apply()
        }

    /**
     * A stored "standard" is uppercased to STANDARD for valueOf; a name that matches no constant
     * makes valueOf throw, and runCatching turns that into STANDARD.
     */
    var defaultSpacing: PaperSpacing
        get() = runCatching { PaperSpacing.valueOf((preferences.getString(KEY_SPACING, "standard") ?: "standard").uppercase()) }.getOrDefault(PaperSpacing.STANDARD)
        set(value) {
            preferences.edit().putString(KEY_SPACING, value.name.lowercase()).apply()
        }

    /**
     * Uses the same round trip as defaultSpacing, with AUTO as the fallback for a missing or
     * unknown name.
     */
    var defaultOrientation: PaperOrientation
        get() = runCatching { PaperOrientation.valueOf((preferences.getString(KEY_ORIENTATION, "auto") ?: "auto").uppercase()) }.getOrDefault(PaperOrientation.AUTO)
        set(value) {
            preferences.edit().putString(KEY_ORIENTATION, value.name.lowercase()).apply()
        }

    private companion object {
        const val KEY_SUBJECT = "default_subject"
        const val KEY_EDITION = "default_edition"
        const val KEY_SPACING = "default_spacing"
        const val KEY_ORIENTATION = "default_orientation"
    }
}
