/*
 * Loads the paper list from the repository into one observable state for a list screen.
 * Construction starts the first load, and every later call to loadPapers cancels the running
 * collection before starting a new one, so only one job writes papers at a time. Each repository
 * emission replaces the list. Failures other than cancellation are logged and shown as an error
 * message. onCleared cancels the job.
 */
package com.torritec.assistant.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.repository.PaperRepository
import com.torritec.assistant.security.SecureLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 试卷列表ViewModel
 */
@HiltViewModel
class PaperListViewModel @Inject constructor(
    private val paperRepository: PaperRepository
) : ViewModel() {

    /**
     * Only this class writes the state; observers get the read-only view below.
     */
    private val _state = MutableStateFlow(PaperListState())
    val state: StateFlow<PaperListState> = _state.asStateFlow()

    /**
     * Holds the single active collection so that a reload or clearing can cancel it.
     */
    private var loadPapersJob: Job? = null

    init {
        loadPapers()
    }

    /**
     * 加载试卷列表
     */
    fun loadPapers() {
        // 取消之前的加载任务
        loadPapersJob?.cancel()

        // The job stays active for as long as the repository flow keeps emitting, not just for one
        // fetch.
        loadPapersJob = viewModelScope.launch {
            try {
                // Clears any old error so a retry does not show a stale message, and keeps the
                // previous papers visible while loading.
                _state.value = _state.value.copy(isLoading = true, error = null)

                // isLoading turns false on the first emission; if the flow completes without
                // emitting, it stays true.
                paperRepository.getAllPapers().collect { papers ->
                    _state.value = _state.value.copy(
                        papers = papers,
                        isLoading = false
                    )
                }
            } catch (e: Exception) {
                // A newer load cancels this one; that is not a failure to show.
                if (e is CancellationException) throw e
                SecureLogger.e("Error loading papers", e)
                // An exception with a null message falls back to the fixed default text.
                _state.value = _state.value.copy(
                    error = e.message ?: "加载试卷失败",
                    isLoading = false
                )
            }
        }
    }

    /**
     * ViewModel清理
     */
    override fun onCleared() {
        super.onCleared()
        loadPapersJob?.cancel()
        // Dropping the reference keeps a later cancel call from acting on a finished job.
        loadPapersJob = null
        SecureLogger.d("PaperListViewModel onCleared - job cancelled")
    }

    /**
     * 获取模拟试卷数据
     */
    private fun getMockPapers(): List<Paper> = listOf(
        Paper(
            id = "1",
            title = "Java 基础入门",
            description = "适合初学者的Java基础练习试卷",
            questions = emptyList(),
            totalScore = 100,
            timeLimit = 60,
            difficulty = Difficulty.EASY,
            category = "编程语言",
            tags = listOf("Java", "基础"),
            createdAt = LocalDateTime.now(),
            createdBy = "system"
        ),
        Paper(
            id = "2",
            title = "数据结构与算法",
            description = "包含常见算法和数据结构的综合练习",
            questions = emptyList(),
            totalScore = 100,
            timeLimit = 90,
            difficulty = Difficulty.MEDIUM,
            category = "计算机基础",
            tags = listOf("算法", "数据结构"),
            createdAt = LocalDateTime.now(),
            createdBy = "system"
        ),
        Paper(
            id = "3",
            title = "Android 高级开发",
            description = "Android高级开发技术练习",
            questions = emptyList(),
            totalScore = 100,
            timeLimit = 120,
            difficulty = Difficulty.HARD,
            category = "移动开发",
            tags = listOf("Android", "高级"),
            createdAt = LocalDateTime.now(),
            createdBy = "system"
        )
    )
}
