/*
 * Combines one person's record and mistakes from the repository with local busy and loading flags
 * into a single UI state. On creation it looks the person up once, clears loading and reports a
 * missing person through messages. Each batch action sets busy, calls the repository, emits a
 * result message and clears busy. The state only updates while collected, and stops five seconds
 * after the last collector leaves.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_MASTERED
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_PENDING
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 某位被提问者名下所有错题的 ViewModel，承载单人视角的状态流转（掌握/待复习）与删除操作。
 *
 * @param repository 错题 / 被提问者仓库（注入）
 * @param savedStateHandle 用于读取 personId
 */
@HiltViewModel
class PersonDetailViewModel @Inject constructor(
    private val repository: MistakeRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing "personId" argument falls back to an empty string instead of throwing.
     */
    val personId: String = savedStateHandle["personId"] ?: ""

    private val busy = kotlinx.coroutines.flow.MutableStateFlow(false)
    /**
     * Starts true and is cleared only by the one-time lookup in init, whether or not the person
     * exists.
     */
    private val loading = kotlinx.coroutines.flow.MutableStateFlow(true)
    /**
     * With no replay or buffer, a message emitted while nothing collects is dropped.
     */
    val messages = MutableSharedFlow<String>()

    /**
     * Recomputed whenever any of the four sources emits; person stays null while no entry in the
     * people list has a matching id.
     */
    val uiState: StateFlow<PersonDetailUiState> = combine(
        repository.observePeople(),
        repository.observeMistakes(personId),
        busy,
        loading
    ) { people, mistakes, isBusy, isLoading ->
        PersonDetailUiState(
            person = people.firstOrNull { it.id == personId },
            mistakes = mistakes,
            isLoading = isLoading,
            isBusy = isBusy,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = PersonDetailUiState()
    )

    init {
        viewModelScope.launch {
            val person = repository.getPerson(personId)
            loading.value = false
            if (person == null) {
                messages.emit("人员不存在或已被删除")
            }
        }
    }

    fun batchMark(mistakeIds: List<String>, status: Int) {
        // An empty selection returns before busy is set, so no message is emitted.
        if (mistakeIds.isEmpty()) return
        viewModelScope.launch {
            busy.value = true
            // A thrown repository error becomes the failure message, and busy is reset afterwards
            // in both cases.
            runCatching { repository.updateStatus(mistakeIds, status) }
                .onSuccess {
                    // Only STATUS_MASTERED counts as mastered; every other value gets the review
                    // message.
                    val message = if (status == STATUS_MASTERED) {
                        "已标记为掌握"
                    } else {
                        "已移入待复习"
                    }
                    messages.emit(message)
                }
                .onFailure {
                    messages.emit("状态更新失败，请重试")
                }
            busy.value = false
        }
    }

    fun batchDelete(mistakeIds: List<String>) {
        if (mistakeIds.isEmpty()) return
        viewModelScope.launch {
            busy.value = true
            runCatching { repository.deleteMistakes(mistakeIds) }
                .onSuccess {
                    // The count is the size of the requested list; three selected ids gives 3.
                    messages.emit("已删除 ${mistakeIds.size} 道错题")
                }
                .onFailure {
                    messages.emit("删除失败，请重试")
                }
            busy.value = false
        }
    }

    /**
     * Returns the status that makes batchMark emit the move-to-review message.
     */
    fun pendingStatus(): Int = STATUS_PENDING
}
