/*
 * Builds the parts of the mistake paper screen: a list header with a selection hint and the paper
 * settings, a banner for the exported PDF, a bar with selection counts, and the row for each
 * selectable mistake. Each part reads MistakePaperUiState through a State holder and sends taps to
 * MistakePaperViewModel. selectedIds is the shared selection: the header, the bar and every row
 * read it, so toggling one row changes the hint, the count and that row's label together.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassButton
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassOutlineButton
import com.torritec.assistant.feature.mistakebook.presentation.component.mistakeTitle
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

/** 列表头：已选提示与试卷设置（标题、版本、方向、留白）。 */
@Composable
internal fun LazyItemScope.MistakePaperListHeader(viewModel: MistakePaperViewModel, uiState: State<MistakePaperUiState>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Shown only while something is selected, since only the selection is printed.
        if (uiState.value.selectedIds.isNotEmpty()) {
            Text(
                text = "已选时优先打印已选题目",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
        // MistakeSettingsItem returns a LazyItemScope content function, invoked with this header's
        // receiver so the settings draw inside the same column.
        MistakeSettingsItem(viewModel, uiState).invoke(this@MistakePaperListHeader)
    }
}

/** 已生成的 PDF：系统分享或交给打印服务。 */
@Composable
internal fun MistakePaperExportBanner(uiState: State<MistakePaperUiState>, viewModel: MistakePaperViewModel, context: Context) {
    // selected = true gives the banner the selected card look.
    GlassCard(selected = true) {
        Text("PDF 已生成", fontWeight = FontWeight.Bold)
        // A null exportedFile shows an empty line; long names are cut to one line with an
        // ellipsis.
        Text(uiState.value.exportedFile?.name.orEmpty(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Share needs only the view model, while print also takes the context to reach the
            // print service.
            GlassOutlineButton(onClick = MistakeShareAction(viewModel), modifier = Modifier.weight(1f), content = sharePdfLabel)
            GlassButton(onClick = MistakePrintAction(context, viewModel), modifier = Modifier.weight(1f), content = MistakePaperScreenLambdas.printLabel)
        }
    }
}

/** 已选题数，全选与清空。 */
@Composable
internal fun MistakePaperFilterBar(uiState: State<MistakePaperUiState>, viewModel: MistakePaperViewModel) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Counts come straight from the state; for example, 3 selected of 10 mistakes reads 已选 3 /
        // 10 题.
        Text("已选 ${uiState.value.selectedIds.size} / ${uiState.value.mistakes.size} 题", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // Select all and clear call the view model directly by method reference.
        GlassOutlineButton(onClick = viewModel::selectAll, content = MistakePaperScreenLambdas.selectAllLabel)
        GlassOutlineButton(onClick = viewModel::clearSelection, content = MistakePaperScreenLambdas.clearSelectionLabel)
    }
}

/** 一道可选的错题：标题、学科与选中开关。 */
internal fun MistakeItemContent(viewModel: MistakePaperViewModel, uiState: State<MistakePaperUiState>): @Composable LazyItemScope.(Mistake) -> Unit = { question ->
    GlassCard {
        // Each row is a card holding the text column and the fixed-width toggle.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes whatever width the fixed 64dp button
            // leaves.
            Column(modifier = Modifier.weight(1f)) {
                // Titles stop at two lines, so long stems keep rows short.
                Text(text = mistakeTitle(question), fontWeight = FontWeight.Bold, maxLines = 2)
                Spacer(Modifier.height(4.dp))
                // The subject shows in a muted small style under the title.
                Text(text = question.subject, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // The click lambda captures this row's id, so each button toggles only its own
            // mistake.
            GlassButton(onClick = { viewModel.toggleSelect(question.id) }, modifier = Modifier.width(64.dp)) {
                // The label reflects whether this id is in the selection; tapping
                // toggles it.
                Text(if (question.id in uiState.value.selectedIds) "已" else "+")
            }
        }
    }
}
