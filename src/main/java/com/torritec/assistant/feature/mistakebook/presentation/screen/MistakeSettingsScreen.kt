/*
 * Builds the mistake-book settings screen: a scrolling list of settings, plus dialogs for adding,
 * editing and deleting a person. The view model's state holder and three local MutableState
 * objects are passed as objects into the list content, so list items can read them and set them to
 * open dialogs. Saving a person builds a Person and calls savePerson, deleting calls deletePerson,
 * and picking a backup file calls restoreBackup. A busy overlay covers the list while the view
 * model reports work in progress.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torritec.assistant.feature.mistakebook.domain.model.GRADES
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.domain.model.newId
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeBusyOverlay
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeChoiceRow
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeMessageHandler
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeScaffold
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.presentation.components.glass.GlassTextField

@Composable
fun MistakeSettingsScreen(onBack: () -> Unit, viewModel: MistakeSettingsViewModel = hiltViewModel()) {
    // The holder is kept alongside the delegated value because the list content takes the State
    // object itself rather than a snapshot.
    val uiStateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder
    val snackbarHostState = remember { SnackbarHostState() }
    // Held as MutableState objects rather than only through delegates, so the list content can
    // write them and open the edit or delete dialogs.
    val editingPersonState = remember { mutableStateOf<Person?>(null) }
    val showPersonDialogState = remember { mutableStateOf(false) }
    val pendingDeletePersonState = remember { mutableStateOf<Person?>(null) }
    var editingPerson by editingPersonState
    var showPersonDialog by showPersonDialogState
    var pendingDeletePerson by pendingDeletePersonState
    // OpenDocument returns a null uri when the picker is cancelled, so restore only runs when a
    // file was actually chosen.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.restoreBackup(uri)
    }
    // Forwards the view model's one-off messages to this screen's snackbar host.
    MistakeMessageHandler(viewModel.messages, snackbarHostState)
    MistakeScaffold(
        title = "错题本设置",
        subtitle = "人员档案与复习参数",
        onBack = onBack,
        snackbarHostState = snackbarHostState,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The builder returns a function, which is invoked with this LazyListScope to emit
                // the settings items.
                MistakeSettingsLazyListContent(viewModel, uiStateHolder, editingPersonState, showPersonDialogState, pendingDeletePersonState, restoreLauncher)(this)
            }
            // Drawn after the list inside the Box, so it sits on top of the list while isBusy is
            // true.
            if (uiState.isBusy) MistakeBusyOverlay(uiState.busyText)
        }
    }
    if (showPersonDialog) {
        PersonEditDialog(
            person = editingPerson,
            onDismiss = { showPersonDialog = false },
            onSave = { name, grade ->
                viewModel.savePerson(Person(id = editingPerson?.id ?: newId("person"), name = name, grade = grade, createdAt = editingPerson?.createdAt ?: System.currentTimeMillis()))
                showPersonDialog = false
            },
        )
    }
    // The confirmation dialog appears only while a person is pending deletion. Both confirm and
    // dismiss clear that state, which closes the dialog.
    pendingDeletePerson?.let { person ->
        GlassDialog(onDismissRequest = { pendingDeletePerson = null }) {
            GlassDialogTitle("删除 ${person.name}？")
            Text("该人员的所有错题和题图也会删除，此操作无法撤销。", modifier = Modifier.padding(top = 10.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            GlassDialogActions(
                confirmText = "删除",
                onConfirm = {
                    viewModel.deletePerson(person.id)
                    pendingDeletePerson = null
                },
                dismissText = "取消",
                onDismiss = { pendingDeletePerson = null },
                isDestructive = true,
            )
        }
    }
}

/**
 * Wraps content in a rounded GlassCard with a bold title and a 12dp gap above the caller's column
 * content.
 */
@Composable
internal fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    GlassCard(
        shape = RoundedCornerShape(24.dp),
        contentPadding = PaddingValues(18.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        content()
    }
}

@Composable
internal fun SettingLabel(text: String) {
    Text(text, modifier = Modifier.padding(bottom = 6.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The dialog serves both adding (person null) and editing. It returns the entered name and the
 * chosen grade through onSave.
 */
@Composable
internal fun PersonEditDialog(person: Person?, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // Keyed on the person's id, so the fields reset when a different person, or none, is passed
    // in. Recompositions for the same person keep the typed text.
    var name by remember(person?.id) { mutableStateOf(person?.name.orEmpty()) }
    var grade by remember(person?.id) { mutableStateOf(person?.grade.orEmpty()) }
    GlassDialog(onDismissRequest = onDismiss) {
        GlassDialogTitle(if (person == null) "添加人员" else "编辑人员")
        Spacer(Modifier.height(16.dp))
        GlassTextField(value = name, onValueChange = { name = it }, label = "姓名或昵称")
        Spacer(Modifier.height(16.dp))
        SettingLabel("年级")
        // The first option stands for no grade and matches a person whose grade is empty. Each
        // GRADES entry is used as both its value and its label.
        val gradeOptions = listOf("" to "未设置") + GRADES.map { it to it }
        MistakeChoiceRow(gradeOptions, grade) { grade = it }
        GlassDialogActions(
            confirmText = "保存",
            onConfirm = { onSave(name, grade) },
            dismissText = "取消",
            onDismiss = onDismiss,
            confirmEnabled = name.isNotBlank(),
        )
    }
}
