/*
 * Draws a lazy-list card with a fixed heading, a line of description and two side-by-side stat
 * tiles. The tiles read totalCount and masteredCount from the held State while Content composes,
 * so a new UI state triggers recomposition without rebuilding this class. Content is an extension
 * on LazyItemScope, so it can only be called inside a lazy list item block.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeHomeUiState
import com.torritec.assistant.presentation.components.glass.GlassStatTile

internal class MistakeHomeSummaryItem(
    private val state: State<MistakeHomeUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        GlassCard(
            shape = RoundedCornerShape(26.dp),
            padding = PaddingValues(20.dp),
        ) {
            Text(
                text = "先选择人员，再记录错题",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "每个人员的题目、复习状态和组卷记录独立管理。",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 6.dp),
            )
            // Leaves a fixed 16 dp gap between the text block and the stat row.
            Spacer(Modifier.height(16.dp))
            // Top alignment lines up tiles of differing heights along their top edges, with 12 dp
            // between them.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Both tiles take weight 1f, so they split the row width equally once the 12 dp
                // gap is taken out.
                GlassStatTile(
                    label = "全部错题",
                    value = state.value.totalCount.toString(),
                    modifier = Modifier.weight(1f),
                )
                GlassStatTile(
                    label = "已掌握",
                    value = state.value.masteredCount.toString(),
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
