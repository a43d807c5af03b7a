/*
 * Loads one paper and its attempt history for a detail screen and exposes them as a single
 * read-only StateFlow, along with loading, error and delete-dialog flags. The paper id is read
 * from the saved-state arguments once, at construction, and every repository call uses it.
 * Construction starts the first load. loadPaperDetail keeps one collecting job alive that rewrites
 * the state whenever either repository flow emits, and it cancels any earlier job before starting.
 * toggleDeleteDialog and deletePaper only change state fields, so the screen reacts to them by
 * observing state.
 */
package com.torritec.assistant.presentation.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionType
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
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Holds the detail screen state for one paper: its content, its attempt history, a loading flag,
 * an error message and the delete-dialog and isDeleted flags.
 */
@HiltViewModel
class PaperDetailViewModel @Inject constructor(
    private val paperRepository: PaperRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Every update replaces the whole value with a copy, so any field not named in a copy keeps
     * its previous value.
     */
    private val _state = MutableStateFlow(PaperDetailState())
    val state: StateFlow<PaperDetailState> = _state.asStateFlow()

    /**
     * Read once at construction. If the "paperId" argument is absent, the fallback is used instead
     * of throwing, and the value never changes afterwards.
     */
    private val paperId: String = savedStateHandle.get<String>("paperId") ?: ""
    /**
     * Holds the current collecting job so that a reload or clearing can cancel it. It is null
     * after onCleared.
     */
    private var loadDetailJob: Job? = null

    init {
        loadPaperDetail()
    }

    /**
     * Can be called again, for example to retry after an error. Each call restarts collection from
     * scratch.
     */
    fun loadPaperDetail() {
        // Without this cancel, the earlier collector would keep running and both collectors would
        // write to state.
        loadDetailJob?.cancel()

        loadDetailJob = viewModelScope.launch {
            try {
                // Clears any earlier error so that a retry does not show a stale message while
                // loading.
                _state.value = _state.value.copy(isLoading = true, error = null)

                // combine waits until both flows have emitted once, so isLoading stays true until
                // then. After that, an emission from either flow is paired with the latest value
                // of the other; for example, a new history entry reissues the same paper with the
                // updated list. collect suspends for as long as the flows stay open, which is why
                // the job is kept.
                combine(
                    paperRepository.getPaperById(paperId),
                    paperRepository.getHistoryByPaperId(paperId)
                ) { paper, history ->
                    Pair(paper, history)
                }.collect { (paper, history) ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        paper = paper,
                        history = history
                    )
                }
            } catch (e: Exception) {
                // A newer load cancels this one; that is not a failure to show.
                if (e is CancellationException) throw e
                // Any exception from either flow or the collector ends the collection, so later
                // repository changes are not observed until loadPaperDetail is called again.
                SecureLogger.e("Error loading paper detail", e)
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = e.message ?: "加载试卷详情失败"
                )
            }
        }
    }

    /**
     * viewModelScope is cancelled by the framework when the ViewModel is cleared. This method also
     * drops the job reference.
     */
    override fun onCleared() {
        super.onCleared()
        loadDetailJob?.cancel()
        loadDetailJob = null
        SecureLogger.d("PaperDetailViewModel onCleared - job cancelled")
    }

    private fun getMockPaper(): Paper {
        return Paper(
            id = paperId,
            title = "Java 基础入门",
            description = "适合初学者的Java基础练习试卷",
            questions = getMockQuestions(),
            totalScore = 100,
            timeLimit = 60,
            difficulty = Difficulty.EASY,
            category = "编程语言",
            tags = listOf("Java", "基础"),
            createdAt = LocalDateTime.now(),
            createdBy = "system"
        )
    }

    private fun getMockHistory(): List<PaperHistory> {
        return listOf(
            PaperHistory(
                id = "h1",
                paperId = paperId,
                paperTitle = "Java 基础入门",
                totalScore = 100,
                userScore = 85,
                timeUsed = 45,
                wrongQuestions = emptyList(),
                completedAt = LocalDateTime.now().minusDays(1)
            ),
            PaperHistory(
                id = "h2",
                paperId = paperId,
                paperTitle = "Java 基础入门",
                totalScore = 100,
                userScore = 92,
                timeUsed = 40,
                wrongQuestions = emptyList(),
                completedAt = LocalDateTime.now().minusDays(3)
            )
        )
    }

    /**
     * Answers are stored as option indexes written as strings. For example, "1" in q1 points to
     * the second option, multiple choices are comma separated as in "0,2", and fill-blank answers
     * hold the literal text.
     */
    private fun getMockQuestions(): List<Question> {
        return listOf(
            Question(
                id = "q1",
                content = "1. Java中int类型占用多少字节？",
                title = "请选择正确答案：",
                type = QuestionType.SINGLE_CHOICE,
                options = listOf("2字节", "4字节", "8字节", "1字节"),
                correctAnswer = "1",
                explanation = "Java中int类型固定占用4个字节，范围是-2^31到2^31-1。",
                difficulty = Difficulty.EASY,
                category = "Java",
                tags = listOf("基础", "数据类型"),
                score = 10
            ),
            Question(
                id = "q2",
                content = "2. 判断对错：Java是一门编译型语言",
                title = "",
                type = QuestionType.TRUE_FALSE,
                options = listOf("正确", "错误"),
                correctAnswer = "0",
                explanation = "Java需要先编译成字节码，然后由JVM解释执行，所以是编译+解释型语言。",
                difficulty = Difficulty.EASY,
                category = "Java",
                tags = listOf("基础"),
                score = 10
            ),
            Question(
                id = "q3",
                content = "3. 以下哪些是Java的基本数据类型？（多选）",
                title = "请选择所有正确答案：",
                type = QuestionType.MULTIPLE_CHOICE,
                options = listOf("int", "String", "boolean", "Integer"),
                correctAnswer = "0,2",
                explanation = "int和boolean是基本数据类型，String和Integer是引用类型。",
                difficulty = Difficulty.MEDIUM,
                category = "Java",
                tags = listOf("数据类型"),
                score = 15
            ),
            Question(
                id = "q4",
                content = "4. 填空题：Java中用于声明常量的关键字是______",
                title = "",
                type = QuestionType.FILL_BLANK,
                correctAnswer = "final",
                explanation = "final关键字可以用于声明常量，被final修饰的变量不可修改。",
                difficulty = Difficulty.EASY,
                category = "Java",
                tags = listOf("关键字"),
                score = 10
            )
        )
    }

    /**
     * Flips the flag, so two calls restore the original value. deletePaper closes the dialog only
     * on failure.
     */
    fun toggleDeleteDialog() {
        _state.value = _state.value.copy(showDeleteDialog = !_state.value.showDeleteDialog)
    }

    /**
     * Runs in its own coroutine rather than in loadDetailJob, so a reload does not cancel a delete
     * that is in progress.
     */
    fun deletePaper() {
        viewModelScope.launch {
            // On success only isDeleted is set and the dialog flag is left unchanged. On failure the
            // dialog is closed and error may be null.
            _state.value = _state.value.copy(isLoading = true)
            try {
                paperRepository.deletePaperById(paperId)
                _state.value = _state.value.copy(isLoading = false, isDeleted = true)
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = e.message,
                    showDeleteDialog = false
                )
            }
        }
    }
}
