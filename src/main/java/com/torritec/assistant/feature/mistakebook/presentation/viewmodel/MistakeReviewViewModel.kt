/*
 * Runs a review session over one person's mistakes, showing one at a time and moving to the next
 * pending one after each save. The repository's mistake stream is combined with the current id and
 * the busy and loading flags into one UI state, so changing currentId alone switches the shown
 * mistake. The state's pending count and markReviewed's choice of the next mistake share a set of
 * ids reviewed in this session. Notices go out through messages, which keeps no replay, so only
 * active collectors receive them.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_MASTERED
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_PENDING
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MistakeReviewViewModel @Inject constructor(
    private val repository: MistakeRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    val personId = savedStateHandle.get<String>("personId").orEmpty()
    private val mistakeId = savedStateHandle.get<String>("mistakeId").orEmpty()
    private val currentId = MutableStateFlow(mistakeId)
    private val busy = MutableStateFlow(false)
    private val loading = MutableStateFlow(true)
    /**
     * A plain set, not a flow, so additions reach the pending count only when one of the combined
     * flows next emits, such as busy toggling.
     */
    private val reviewedDuringSession = mutableSetOf<String>()
    val messages = MutableSharedFlow<String>()

    private val personMistakes = repository.observeMistakes(personId)

    /**
     * The mistake is null when the id is missing or belongs to another person. Example: pending A,
     * B and C, with A shown and none reviewed, gives a count of 2.
     */
    val uiState: StateFlow<MistakeReviewUiState> = combine(personMistakes, currentId, busy, loading) { list, id, isBusy, isLoading ->
        val mistake = list.find { it.id == id && it.personId == personId }
        // Pending mistakes not yet reviewed in this session, excluding the one shown
        val pending = list.count { it.status == STATUS_PENDING && it.id !in reviewedDuringSession && it.id != id }
        MistakeReviewUiState(mistake, pending, isLoading, isBusy)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), MistakeReviewUiState())

    init {
        viewModelScope.launch {
            val person = repository.getPerson(personId)
            val initial = repository.getMistake(mistakeId)
            // Cleared before the checks, so loading ends even when the person or mistake is
            // missing.
            loading.value = false
            if (person == null) messages.emit("人员不存在或已被删除")
            else if (initial == null || initial.personId != personId) messages.emit("错题不存在或不属于当前人员")
        }
    }

    fun markReviewed(status: Int) {
        // Does nothing when no mistake is shown or a save is still running.
        val current = uiState.value.mistake ?: return
        if (uiState.value.isBusy) return
        viewModelScope.launch {
            busy.value = true
            try {
                repository.markReviewed(current.id, status)
                // Recorded only after the save succeeds and before picking the next one, so a
                // mistake whose status stays STATUS_PENDING is never picked again, while a failed
                // save leaves it eligible.
                reviewedDuringSession += current.id
                // Picks the pending mistake with the earliest lastReviewAt, then the earliest
                // createdAt. Example: B at 50 comes before A at 100.
                val next = repository.getMistakes(personId)
                    .filter { it.status == STATUS_PENDING && it.id !in reviewedDuringSession }
                    .minWithOrNull(compareBy<Mistake> { it.lastReviewAt }.thenBy { it.createdAt })
                // When nothing is left, the current mistake stays on screen.
                currentId.value = next?.id ?: current.id
                // Four notices cover whether a next mistake exists and whether it was marked
                // mastered.
                messages.emit(
                    when {
                        next != null && status == STATUS_MASTERED -> "已标记为掌握，继续下一题"
                        next != null -> "已记录本次复习，继续下一题"
                        status == STATUS_MASTERED -> "已标记为掌握，本轮复习完成"
                        else -> "本轮待复习错题已完成"
                    }
                )
            } catch (e: Exception) {
                messages.emit("复习状态保存失败，请重试")
            } finally {
                // Runs on both success and failure, so the busy guard is always released.
                busy.value = false
            }
        }
    }

    /**
     * Lets callers pass the pending status to markReviewed without importing the constant.
     */
    fun pendingStatus(): Int = STATUS_PENDING
}
