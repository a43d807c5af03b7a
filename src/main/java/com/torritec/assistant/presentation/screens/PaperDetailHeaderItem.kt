/*
 * Draws the top card of a paper's detail list: the title, an optional description, then a row of
 * tags for total score, question count and difficulty label. It extends LazyItemScope, so it is
 * called inside a lazy list item block.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.presentation.components.glass.GlassCard
import com.torritec.assistant.presentation.components.glass.GlassTag

@Composable
internal fun LazyItemScope.PaperHeaderContent(paper: Paper) {
    GlassCard(padding = PaddingValues(20.dp)) {
        Text(paper.title, fontSize = 20.sp,
            fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.onSurface)
        // When the description is null, empty or whitespace, both the text and its 8 dp spacer are
        // skipped, so no gap is left under the title.
        if (!paper.description.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            // The `?: ""` only satisfies the nullable type, since the check above already
            // guarantees a non-blank value.
            Text(paper.description ?: "", fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant, lineHeight = 20.sp)
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            GlassTag("${paper.totalScore} 分", highlighted = true)
            // The count comes from the size of the questions list, so 25 questions shows "25 题".
            GlassTag("${paper.questions.size} 题")
            // This `when` covers every Difficulty value, so adding a new value stops compilation
            // here until it gets a label. PaperInfoContent maps the same labels.
            GlassTag(when (paper.difficulty) { Difficulty.EASY -> "简单"; Difficulty.MEDIUM -> "中等"; Difficulty.HARD -> "困难" })
        }
    }
}
