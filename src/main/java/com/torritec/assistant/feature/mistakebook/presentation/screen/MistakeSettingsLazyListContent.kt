/*
 * Fills a lazy column with four items in a fixed order: a summary, the person list, a backup and
 * restore card, and a bottom spacer. The editing, dialog and pending-delete states are handed on
 * to the person list item, which shares them with the small action classes in this package. Backup
 * goes straight to the view model. Restore opens a document picker through the launcher, and its
 * result goes to whatever callback that launcher was registered with. The buttons read
 * uiState.value while the item composes, so they follow the view model's busy flag and exported
 * file.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassButton
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassOutlineButton
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel

/**
 * It is held as a Function1 so it can be passed as lazy column content. The states are references,
 * so a write made by any holder is seen by all of them.
 */
internal class MistakeSettingsLazyListContent(
    private val viewModel: MistakeSettingsViewModel,
    private val uiState: State<MistakeSettingsUiState>,
    private val editingPerson: MutableState<Person?>,
    private val showPersonDialog: MutableState<Boolean>,
    private val pendingDeletePerson: MutableState<Person?>,
    private val restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Item order here is the order on screen. The summary is the only item besides this card
        // that also gets the view model.
        lazyColumn.item(content = MistakeSettingsSummaryItem(viewModel, uiState))
        lazyColumn.item(
            content = MistakeSettingsPersonListItem(
                uiState,
                editingPerson,
                showPersonDialog,
                pendingDeletePerson
            )
        )

        // Because uiState.value is read inside this item lambda, the card recomposes whenever that
        // state changes.
        lazyColumn.item {
            SettingsCard(title = "备份与恢复") {
                Text(
                    text = "备份包含人员、错题和题图。恢复会作为新数据追加，不覆盖现有内容。",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Backup and restore are both disabled while isBusy is true, so neither can be
                    // started again from here while an operation runs.
                    GlassButton(
                        onClick = { viewModel.backupData() },
                        modifier = Modifier.weight(1f),
                        enabled = !uiState.value.isBusy
                    ) {
                        Text("备份数据")
                    }
                    // The picker is offered the zip and generic binary MIME types. The Uri? it
                    // returns goes to the launcher's registered callback, not to this class.
                    GlassOutlineButton(
                        onClick = { restoreLauncher.launch(arrayOf("application/zip", "application/octet-stream")) },
                        modifier = Modifier.weight(1f),
                        enabled = !uiState.value.isBusy
                    ) {
                        Text("恢复数据")
                    }
                }
                // The file name, the clear and the share buttons appear only while an exported file
                // exists. They are not gated by isBusy.
                uiState.value.exportedFile?.let {
                    // The name is kept to one line with an ellipsis, so a long file name cannot
                    // push the buttons below further down.
                    Text(
                        text = it.name,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 12.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Clearing is left to the view model. This block hides again only once
                    // exportedFile reads null.
                    GlassOutlineButton(
                        onClick = { viewModel.clearExportedFile() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                    ) {
                        Text("清除备份文件")
                    }
                    // Sharing uses a ShareBackupAction object instead of a lambda, and a new one
                    // is built each time this block composes.
                    GlassButton(
                        onClick = ShareBackupAction(viewModel),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                    ) {
                        Text("分享备份文件")
                    }
                }
            }
        }
        // This trailing spacer leaves room below the last card at the end of the list.
        lazyColumn.item {
            Spacer(Modifier.height(24.dp))
        }
    }

}
