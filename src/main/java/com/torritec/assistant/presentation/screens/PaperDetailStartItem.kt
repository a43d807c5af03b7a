/*
 * Renders a full-width primary button that starts practice for one paper.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton

@Composable
internal fun LazyItemScope.PaperStartPracticeContent(paper: Paper, onStartPractice: (String) -> Unit) {
    // The callback receives only paper.id, not the Paper object.
    GlassPrimaryButton("开始练习", { onStartPractice(paper.id) },
        Modifier.fillMaxWidth(), icon = Icons.Default.PlayArrow)
}
