/*
 * Draws the person-archive section header, whose trailing add button only sets the shared dialog
 * flag to true. Nothing in this class sets the flag back to false.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torritec.assistant.presentation.components.glass.GlassSectionHeader
import com.torritec.assistant.presentation.components.glass.GlassTextButton

internal class PersonArchiveHeader(
    private val showAddDialog: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Header() {
        GlassSectionHeader(
            title = "人员档案",
            subtitle = "点开查看错题与组卷记录",
            trailing = {
                GlassTextButton(
                    text = "添加人员",
                    onClick = { showAddDialog.value = true },
                )
            },
        )
    }
}
