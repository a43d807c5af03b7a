/*
 * Stateless pieces of the person detail screen: a filter bar, a small loading row and the profile
 * card. The filter bar gets its keyword, status and count from the caller, and reports changes
 * back through callbacks. The card reads the UI state and the view model directly. It works out
 * the pending ids once per composition and uses that same list for the stat row and the print
 * button.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassOutlineButton
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeChoiceRow
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailViewModel
import com.torritec.assistant.presentation.components.glass.GlassStatRow
import com.torritec.assistant.presentation.components.glass.GlassTextField

/** 关键词搜索题干或知识点、按复习状态（all / pending / mastered）筛选，并显示筛出的题数。 */
@Composable
internal fun MistakeFilterBar(
    keyword: String,
    onKeywordChange: (String) -> Unit,
    status: String,
    onStatusChange: (String) -> Unit,
    visibleCount: Int,
) {
    // The value and its change callback are passed straight through, so the caller owns the
    // keyword and does the filtering.
    GlassTextField(value = keyword, onValueChange = onKeywordChange, label = "搜索题干或知识点", leadingIcon = Icons.Default.Search)
    Spacer(Modifier.height(10.dp))
    // The first item of each pair is the status key and the second is its label.
    MistakeChoiceRow(listOf("all" to "全部", "pending" to "待复习", "mastered" to "已掌握"), status, onStatusChange)
    // visibleCount is taken as given; this bar does no counting of its own.
    Text("共 $visibleCount 题", Modifier.padding(top = 8.dp), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** 小号转圈加一行说明。 */
@Composable
internal fun MistakeLoading(text: String) {
    // The spinner and the text sit on one centered line with a 10 dp gap.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The spinner is kept to 18 dp with a 2 dp stroke so it matches the height of the body
        // text.
        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** 人员档案卡：姓名、年级、题数统计；“打印待复习”把待复习的题交给组卷。 */
@Composable
internal fun PersonDetailCardContent(
    state: State<PersonDetailUiState>,
    onPrint: (String, List<String>) -> Unit,
    viewModel: PersonDetailViewModel,
) {
    // Reading state.value here makes the card recompose whenever the UI state changes.
    val mistakes = state.value.mistakes
    // Only mistakes whose status equals viewModel.pendingStatus() count as pending. Every other
    // status is counted as mastered on the stat row.
    val pendingIds = mistakes.filter { it.status == viewModel.pendingStatus() }.map { it.id }
    // With no person loaded, the name line is empty.
    Text(state.value.person?.name.orEmpty(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    // A null grade and a blank grade both show the fallback text.
    Text(state.value.person?.grade?.ifBlank { null } ?: "未设置年级", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(12.dp))
    // For example, 10 mistakes with 3 pending show 10, 3 and 7.
    GlassStatRow(listOf("全部" to "${mistakes.size}", "待复习" to "${pendingIds.size}", "已掌握" to "${mistakes.size - pendingIds.size}"))
    // The button is disabled when nothing is pending. When clicked, it passes the ids computed in
    // this composition.
    GlassOutlineButton(onClick = { onPrint(viewModel.personId, pendingIds) }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), enabled = pendingIds.isNotEmpty()) {
        Text("打印待复习（${pendingIds.size} 题）")
    }
}
