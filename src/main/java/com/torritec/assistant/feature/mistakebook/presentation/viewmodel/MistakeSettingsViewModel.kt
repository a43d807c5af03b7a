/*
 * Backs the mistake-book settings screen: one StateFlow merges the repository's people list with
 * local flows for busy status, stored defaults and the last exported backup file, and a SharedFlow
 * carries one-off user messages. Default-setting updates write to MistakeSettingsStore first, then
 * mirror the value into the defaults flow so the screen refreshes. Person save and delete, and
 * backup export and restore, run in viewModelScope inside runCatching and report their outcome as
 * a message. Export and restore share the busy flag and are skipped while it is set; sharing and
 * clearing act on the file the last export produced.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeSettingsStore
import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.service.MistakeBackupException
import com.torritec.assistant.feature.mistakebook.service.MistakeBackupService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MistakeSettingsViewModel @Inject constructor(
    private val repository: MistakeRepository,
    private val settingsStore: MistakeSettingsStore,
    private val backupService: MistakeBackupService
) : ViewModel() {
    /**
     * Holds a whole UI state object, but the combine below reads only its isBusy and busyText.
     */
    private val busy = MutableStateFlow(MistakeSettingsUiState(isBusy = false))
    /**
     * Seeded once from the settings store when the view model is built; afterwards only the update
     * methods change it.
     */
    private val defaults = MutableStateFlow(
        MistakeDefaults(
            subject = settingsStore.defaultSubject,
            edition = settingsStore.defaultEdition,
            spacing = settingsStore.defaultSpacing
        )
    )
    private val exportedFile = MutableStateFlow<File?>(null)
    /**
     * One message can wait in the buffer without suspending the sender; with no collector
     * attached, emitted messages are not kept because there is no replay.
     */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /**
     * The upstream stays active for 5 s after the last collector leaves, and the initial value
     * already carries the stored defaults before the repository emits.
     */
    val uiState: StateFlow<MistakeSettingsUiState> =
        combine(
            repository.observePeople(),
            busy,
            defaults,
            exportedFile
        ) { people, busy, defaults, exportedFile ->
            MistakeSettingsUiState(
                people = people,
                defaults = defaults,
                exportedFile = exportedFile,
                isBusy = busy.isBusy,
                busyText = busy.busyText
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            MistakeSettingsUiState(defaults = defaults.value)
        )

    fun updateDefaultSubject(value: String) {
        settingsStore.defaultSubject = value
        defaults.value = defaults.value.copy(subject = value)
    }

    fun updateDefaultEdition(value: PaperEdition) {
        settingsStore.defaultEdition = value
        defaults.value = defaults.value.copy(edition = value)
    }

    fun updateDefaultSpacing(value: PaperSpacing) {
        settingsStore.defaultSpacing = value
        defaults.value = defaults.value.copy(spacing = value)
    }

    fun savePerson(person: Person) {
        // A blank name such as "  " trims to empty, so only an error message is sent and nothing
        // is saved.
        val name = person.name.trim()
        if (name.isEmpty()) {
            viewModelScope.launch {
                messages.emit("请输入人员姓名")
            }
            return
        }
        viewModelScope.launch {
            runCatching {
                // The saved copy has both name and grade trimmed; other fields pass through
                // unchanged.
                repository.savePerson(person.copy(name = name, grade = person.grade.trim()))
            }.onSuccess {
                messages.emit("人员档案已保存")
            }.onFailure {
                messages.emit("人员保存失败，请重试")
            }
        }
    }

    fun deletePerson(personId: String) {
        viewModelScope.launch {
            runCatching {
                repository.deletePerson(personId)
            }.onSuccess {
                messages.emit("人员及其错题已删除")
            }.onFailure {
                messages.emit("人员删除失败，请重试")
            }
        }
    }

    fun exportBackup() {
        // Ignores the call while an export or restore has set the busy flag.
        if (busy.value.isBusy) return
        viewModelScope.launch {
            busy.value = MistakeSettingsUiState(isBusy = true, busyText = "正在打包备份")
            runCatching {
                backupService.export()
            }.onSuccess { file ->
                exportedFile.value = file
                messages.emit("备份已生成")
            }.onFailure {
                // A MistakeBackupException's own message is shown; any other error, or a null
                // message, falls back to the generic text.
                messages.emit(
                    (it as? MistakeBackupException)?.message ?: "备份生成失败，请重试"
                )
            }
            // Replaces the busy state after either outcome, so the flag does not stay set after a
            // failure.
            busy.value = MistakeSettingsUiState()
        }
    }

    /**
     * Same as exportBackup, including its busy check.
     */
    fun backupData() = exportBackup()

    /** 删除已生成的备份文件，并收起它的分享入口。 */
    fun clearExportedFile() {
        exportedFile.value?.delete()
        exportedFile.value = null
    }

    fun restoreBackup(uri: Uri) {
        if (busy.value.isBusy) return
        viewModelScope.launch {
            busy.value = MistakeSettingsUiState(isBusy = true, busyText = "正在恢复备份")
            runCatching {
                backupService.restore(uri)
            }.onSuccess { count ->
                messages.emit("已恢复 $count 道错题")
            }.onFailure {
                messages.emit(
                    (it as? MistakeBackupException)?.message ?: "备份恢复失败，请重试"
                )
            }
            busy.value = MistakeSettingsUiState()
        }
    }

    fun shareBackup() {
        // Does nothing when no export has produced a file yet.
        exportedFile.value?.let { file ->
            runCatching {
                backupService.share(file)
            }.onFailure {
                // This method is not suspending, so the failure message is sent from a new
                // coroutine.
                viewModelScope.launch { messages.emit("备份分享失败，请重试") }
            }
        }
    }
}
