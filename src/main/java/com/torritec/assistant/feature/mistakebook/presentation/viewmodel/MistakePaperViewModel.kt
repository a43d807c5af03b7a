/*
 * Builds a printable PDF practice paper from one person's saved mistakes. The person id and a
 * comma-separated list of mistake ids come from saved state, and the person and their mistakes are
 * loaded once when the view model is created. Every option edit goes through updateOptions, which
 * ignores edits while busy and clears exportedFile, so share and print only act on a file that
 * matches the current options. generate works from a snapshot of the state, asks MistakePdfService
 * for the file, and saves the chosen edition, spacing and orientation as defaults only on success.
 * Errors and results are reported as text on messages.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import android.app.Activity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeSettingsStore
import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperOptions
import com.torritec.assistant.feature.mistakebook.domain.model.PaperOrientation
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import com.torritec.assistant.feature.mistakebook.service.MistakePdfService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MistakePaperViewModel @Inject constructor(
    private val repository: MistakeRepository,
    private val settingsStore: MistakeSettingsStore,
    private val pdfService: MistakePdfService,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    val personId: String = savedStateHandle["personId"] ?: ""
    /**
     * Blank pieces and repeats are dropped, so "a,,b,a" becomes [a, b].
     */
    private val requestedIds = savedStateHandle.get<String>("mistakeIds").orEmpty()
        .split(',').filter { it.isNotBlank() }.distinct()

    /**
     * Layout options start from the stored defaults, which generate overwrites after each
     * successful export.
     */
    private val _uiState = MutableStateFlow(
        MistakePaperUiState(
            edition = settingsStore.defaultEdition,
            spacing = settingsStore.defaultSpacing,
            orientation = settingsStore.defaultOrientation
        )
    )
    val uiState: StateFlow<MistakePaperUiState> = _uiState.asStateFlow()
    /**
     * There is no replay, so a message emitted while nothing collects is lost. The single extra
     * buffer slot lets emit go ahead without waiting on a slow collector.
     */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    init { load() }

    private fun load() {
        viewModelScope.launch {
            val result = runCatching {
                // A missing person throws here, so it ends up in the onFailure branch below like
                // any repository error.
                val person = repository.getPerson(personId) ?: error("人员不存在")
                val mistakes = repository.getMistakes(personId)
                // Only requested ids that exist among this person's mistakes are kept. For
                // example, request [a, x] with mistakes a and b gives {a}.
                val selected = requestedIds.filter { id -> mistakes.any { it.id == id } }.toSet()
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    person = person,
                    mistakes = mistakes,
                    selectedIds = selected,
                    title = "${person.name}的错题练习"
                )
            }
            // Loading is cleared even on failure, so the screen leaves its spinner with person
            // still unset.
            result.onFailure {
                _uiState.value = _uiState.value.copy(isLoading = false)
                messages.emit("错题读取失败，请返回重试")
            }
        }
    }

    // Any option change discards the previously exported file.
    fun toggleSelect(mistakeId: String) = updateOptions { it.copy(selectedIds = it.selectedIds.toggleId(mistakeId), exportedFile = null) }
    fun selectAll() = updateOptions { it.copy(selectedIds = it.mistakes.map { mistake -> mistake.id }.toSet(), exportedFile = null) }
    fun clearSelection() = updateOptions { it.copy(selectedIds = emptySet(), exportedFile = null) }
    fun updateTitle(title: String) = updateOptions { it.copy(title = title, exportedFile = null) }
    fun updateEdition(edition: PaperEdition) = updateOptions { it.copy(edition = edition, exportedFile = null) }
    fun updateSpacing(spacing: PaperSpacing) = updateOptions { it.copy(spacing = spacing, exportedFile = null) }
    fun updateOrientation(orientation: PaperOrientation) = updateOptions { it.copy(orientation = orientation, exportedFile = null) }

    /**
     * An empty selection returns early with a message and never sets the busy state.
     */
    fun generate() {
        val state = _uiState.value
        // The list follows the order of the loaded mistakes, not the order in which they were
        // ticked.
        val selected = state.mistakes.filter { it.id in state.selectedIds }
        if (selected.isEmpty()) {
            viewModelScope.launch { messages.emit("请至少选择一道错题") }
            return
        }
        viewModelScope.launch {
            // Setting isBusy makes updateOptions drop option edits until the reset at the end of
            // this coroutine.
            _uiState.value = state.copy(exportedFile = null, isBusy = true, busyText = "正在排版 PDF")
            val result = runCatching {
                pdfService.create(
                    PaperOptions(state.title, state.edition, state.spacing, state.orientation,
                        state.mistakes.filter { it.id in state.selectedIds }.map { it.id }),
                    selected
                )
            }
            result.onSuccess { file ->
                settingsStore.defaultEdition = state.edition
                settingsStore.defaultSpacing = state.spacing
                settingsStore.defaultOrientation = state.orientation
                _uiState.value = _uiState.value.copy(exportedFile = file)
                messages.emit("已生成 ${selected.size} 题的 PDF")
            }.onFailure {
                // The exception's own message is shown when it has one, and the fixed text only
                // otherwise.
                messages.emit(it.message ?: "PDF 生成失败，请缩短题干后重试")
            }
            // This runs after both success and failure, so edits are re-enabled either way.
            _uiState.value = _uiState.value.copy(isBusy = false, busyText = "")
        }
    }

    fun exportSelected() = generate()

    fun share() {
        // Does nothing until generate has produced a file for the current options.
        val file = _uiState.value.exportedFile ?: return
        runCatching { pdfService.share(file) }.onFailure {
            viewModelScope.launch { messages.emit("系统分享打开失败") }
        }
    }

    fun print(activity: Activity) {
        val file = _uiState.value.exportedFile ?: return
        runCatching { pdfService.print(activity, file) }.onFailure {
            viewModelScope.launch { messages.emit("打印服务打开失败") }
        }
    }

    private fun updateOptions(transform: (MistakePaperUiState) -> MistakePaperUiState) {
        // Edits made while busy are dropped, not queued.
        if (!_uiState.value.isBusy) _uiState.value = transform(_uiState.value)
    }

    /**
     * Toggling "b" in {a, b} gives {a}, and toggling "c" gives {a, b, c}.
     */
    private fun Set<String>.toggleId(id: String): Set<String> =
        if (id in this) this - id else this + id
}
