/*
 * Shows the mistake book's home: a summary card, one card per person and a way to add a person.
 * MistakeHomeScreen collects uiState from MistakeHomeViewModel. It passes the State holder, the
 * showAddDialog flag and onOpenPerson to mistakeHomeContent, which fills the list.
 * MistakeHomeHeader and AddPersonButton wrap small item classes for use there. When showAddDialog
 * is true, PersonEditDialog asks for a name and grade and hands them to addPerson.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeBusyOverlay
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeMessageHandler
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeHomeUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeHomeViewModel
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonSummary
import com.torritec.assistant.presentation.components.glass.GlassIconButton
import com.torritec.assistant.presentation.components.glass.GlassScaffold

/**
 * 错题本首页：汇总、人员档案与添加人员。点人员卡片交出其 id，右上角进入错题本设置。
 */
@Composable
fun MistakeHomeScreen(
    onOpenPerson: (String) -> Unit,
    onOpenSettings: () -> Unit,
    viewModel: MistakeHomeViewModel = hiltViewModel(),
) {
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept in remember, so the dialog's open state lasts across recompositions but not across a
    // recreated composition.
    val showAddDialog = remember { mutableStateOf(false) }
    // View model messages are shown through this snackbar host, which is passed to the scaffold
    // below.
    MistakeMessageHandler(viewModel.messages, snackbarHostState)
    GlassScaffold(
        title = "错题本",
        subtitle = "按人员录题、复习与组卷",
        actions = { GlassIconButton(onClick = onOpenSettings, icon = mistakeSettingsIcon) },
        snackbarHostState = snackbarHostState,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The State holder itself is passed, so items read the current value when they
                // compose.
                mistakeHomeContent(state, showAddDialog, onOpenPerson)
            }
            // The overlay sits above the list while isBusy, with the saving label.
            if (state.value.isBusy) MistakeBusyOverlay("正在保存")
        }
    }
    // person = null opens the dialog empty; onSave closes it right after handing name and grade to
    // addPerson, whether or not the name is accepted.
    if (showAddDialog.value) {
        // An empty name is refused by the view model, which says so in the snackbar.
        PersonEditDialog(
            person = null,
            onDismiss = { showAddDialog.value = false },
            onSave = { name, grade -> viewModel.addPerson(name, grade); showAddDialog.value = false },
        )
    }
}

/** 汇总卡片：全部错题与已掌握数。 */
@Composable
internal fun LazyItemScope.MistakeHomeHeader(state: State<MistakeHomeUiState>) = with(MistakeHomeSummaryItem(state)) { Content() }

/** “人员档案”标题行，带“添加人员”按钮。 */
@Composable
internal fun LazyItemScope.AddPersonButton(showAddDialog: MutableState<Boolean>) = with(PersonArchiveHeader(showAddDialog)) { Header() }

/** 一位人员：姓名、年级、错题数与待复习数。 */
@Composable
internal fun PersonCard(summary: PersonSummary, onClick: () -> Unit) {
    // The whole card is clickable; the caller decides what onClick opens.
    GlassCard(onClick = onClick) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(summary.person.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // A blank grade shows a 未设置年级 placeholder instead of an empty line.
                Text(summary.person.grade.ifBlank { "未设置年级" }, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Counts are shown as stored in the summary; for example, 12 and 3 read as 12 题 · 待复习
            // 3.
            Text("${summary.totalCount} 题 · 待复习 ${summary.pendingCount}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        }
    }
}
