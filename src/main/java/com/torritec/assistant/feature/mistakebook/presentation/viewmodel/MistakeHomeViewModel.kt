/*
 * Builds the mistake-book home screen state and handles adding a person. uiState recomputes
 * whenever the people list, the full mistake list or the busy flag emits, turning them into
 * per-person summaries plus overall totals. It stays shared for five seconds after the last
 * collector leaves and starts from an empty default state. addPerson sets busy around the
 * repository save, so the combined state shows the write in progress, and reports the outcome
 * through messages.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_MASTERED
import com.torritec.assistant.feature.mistakebook.domain.model.newId
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 管理错题首页状态与人员添加操作。
 *
 * ViewModel 通过 [StateFlow] 暴露页面状态，通过 [MutableSharedFlow] 把一次性消息交给界面显示。
 */
@HiltViewModel
class MistakeHomeViewModel @Inject constructor(
    private val repository: MistakeRepository,
) : ViewModel() {
    /** 页面写操作是否进行中。 */
    private val busy = MutableStateFlow(false)

    /** 一次性提示，例如保存失败或成功添加人员。 */
    val messages = MutableSharedFlow<String>()

    /** 合并人员列表、错题集合以及写入状态，数据更新后自动刷新首页。 */
    val uiState: StateFlow<MistakeHomeUiState> = combine(
        repository.observePeople(),
        repository.observeAllMistakes(),
        busy,
    ) { people, allMistakes, busyState ->
        val summaries = people.map { person ->
            val personMistakes = allMistakes.filter { it.personId == person.id }
            // Pending means any status other than STATUS_MASTERED; for example, 3 mistakes with 1
            // mastered gives totalCount 3 and pendingCount 2.
            PersonSummary(
                person = person,
                totalCount = personMistakes.size,
                pendingCount = personMistakes.count { it.status != STATUS_MASTERED },
            )
        }
        // Totals use every mistake, so a mistake whose personId matches no listed person counts
        // here but appears in no summary.
        MistakeHomeUiState(
            people = summaries,
            totalCount = allMistakes.size,
            masteredCount = allMistakes.count { it.status == STATUS_MASTERED },
            isBusy = busyState,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), MistakeHomeUiState())

    /** 姓名为空时只提示；否则保存人员，并提示成功或失败。 */
    fun addPerson(name: String, grade: String) {
        // Trimming makes a name of only spaces count as empty.
        if (name.trim().isEmpty()) {
            // With no collector, the default shared flow drops this message. With collectors, emit
            // waits for them, so it runs in a coroutine.
            viewModelScope.launch { messages.emit("请输入人员姓名") }
            return
        }
        viewModelScope.launch {
            // Busy is cleared only after runCatching, so it resets whether the save succeeds or
            // fails.
            busy.value = true
            runCatching {
                repository.savePerson(
                    Person(
                        id = newId("person"),
                        name = name.trim(),
                        grade = grade,
                        createdAt = System.currentTimeMillis(),
                    ),
                )
                // This is reached only when savePerson returns without throwing.
                messages.emit("人员已添加")
            }.onFailure {
                // This catches any Throwable from the save or from the success emit.
                messages.emit("人员添加失败，请重试")
            }
            busy.value = false
        }
    }
}
