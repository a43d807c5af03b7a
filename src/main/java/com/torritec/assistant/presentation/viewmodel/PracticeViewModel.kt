/*
 * Runs a timed practice session over one paper. The paper loaded from PaperRepository is grouped
 * by question type, its questions and choice options are shuffled with the answer indices
 * remapped, and the result is published through one StateFlow. UI actions arrive through onIntent
 * or the public methods, which write answers into state maps keyed by question id and move the
 * current index. checkAnswer grades each question on confirmation and grades the whole paper in
 * submitAnswers, which builds and saves a PaperHistory of wrong answers. The countdown and the
 * isSubmitted flag are linked: reaching zero submits the paper, and submitting stops the
 * countdown.
 */
package com.torritec.assistant.presentation.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionAnswer
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.domain.repository.PaperRepository
import com.torritec.assistant.security.SecureLogger
import com.torritec.assistant.utils.StringUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds all screen state in one immutable PracticeState that is replaced through copy() on every
 * change, so observers of state always see a whole snapshot.
 */
@HiltViewModel
class PracticeViewModel @Inject constructor(
    private val paperRepository: PaperRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    
    /**
     * Every method reads _state.value and writes back a copy, so a field not named in a copy()
     * call keeps its previous value.
     */
    private val _state = MutableStateFlow(PracticeState())
    val state: StateFlow<PracticeState> = _state.asStateFlow()
    
    /**
     * The paper id comes from the navigation argument stored under the "paperId" key and is fixed
     * for the lifetime of this instance.
     */
    private val paperId: String = savedStateHandle.get<String>("paperId") ?: ""
    /**
     * Wall-clock milliseconds at which the paper was shown; submitAnswers subtracts it to get the
     * time used in seconds.
     */
    private var startTime: Long = 0
    /**
     * At most one countdown runs, because startTimer cancels the previous job before launching a
     * new one.
     */
    private var timerJob: Job? = null
    private var loadPaperJob: Job? = null
    
    // 否定词模式，用于排除在解析中被否定的选项
    private val negationPatterns = listOf(
        "是错误", "不正确", "不对", "不等于", "不是"
    )
    
    /**
     * Loading starts as soon as the ViewModel is created, so no call from the UI is needed before
     * state fills in.
     */
    init {
        loadPaper()
    }
    
    /**
     * The previous load job is cancelled first, so restart() never leaves two collectors writing
     * papers into the state.
     */
    private fun loadPaper() {
        // 取消之前的加载任务（如果存在）
        loadPaperJob?.cancel()
        
        loadPaperJob = viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            
            // collect keeps running, so every emission from the repository reshuffles the paper,
            // resets remainingTime and restarts the timer. A null emission falls back to
            // getMockPaper's built-in paper.
            paperRepository.getPaperById(paperId).collect { paper ->
                val paperToShow = paper ?: getMockPaper() // 如果没有数据，使用模拟数据
                // 打乱题目顺序，保持题型优先级：单选 -> 判断 -> 多选 -> 填空
                val shuffledPaper = shufflePaper(paperToShow)
                // remainingTime is kept in seconds, with timeLimit read as minutes and 60 minutes
                // used when it is null. For example, a timeLimit of 30 gives 1800.
                _state.value = _state.value.copy(
                    paper = shuffledPaper,
                    remainingTime = (shuffledPaper.timeLimit ?: 60) * 60,
                    isLoading = false
                )
                // The timer is started before startTime is taken, so the two can differ by the
                // time it takes to launch the job.
                startTimer()
                startTime = System.currentTimeMillis()
            }
        }
    }
    
    // 打乱试卷题目顺序，保持题型优先级，同时打乱每道题的选项
    private fun shufflePaper(paper: Paper): Paper {
        // 按题型分组（保持原有顺序）
        val questionsByType = paper.questions.groupBy { it.type }
        
        // 按优先级顺序排列题型：单选题 -> 判断题 -> 多选题 -> 填空题
        val orderedTypes = listOf(
            QuestionType.SINGLE_CHOICE,
            QuestionType.TRUE_FALSE,
            QuestionType.MULTIPLE_CHOICE,
            QuestionType.FILL_BLANK
        )
        
        // 每个类型内的题目顺序打乱，并打乱每道题的选项
        val shuffledQuestions = orderedTypes.flatMap { type ->
            questionsByType[type]?.let { questions ->
                shuffleQuestionsWithOptions(questions)
            } ?: emptyList()
        }
        
        // Only the four listed types are kept, in that fixed order. Within each type the order is
        // random, so two loads of the same paper usually differ.
        return paper.copy(questions = shuffledQuestions)
    }
    
    // 打乱一组题目中每道题的选项
    private fun shuffleQuestionsWithOptions(questions: List<Question>): List<Question> {
        // Question order within the group is shuffled first, and then each question's options are
        // shuffled on their own.
        return questions.shuffled().map { question -> shuffleQuestionOptions(question) }
    }
    
    // 打乱单个题目的选项，并更新正确答案索引（正确答案无法解析时从解析中推断）
    private fun shuffleQuestionOptions(question: Question): Question {
        // Questions without options, or with an empty list, are returned unchanged, and so are
        // true/false and fill-in questions.
        val originalOptions = question.options ?: return question
        if (originalOptions.isEmpty()) return question
        
        // 判断题和填空题不需要打乱选项，直接返回原题目
        if (question.type == QuestionType.TRUE_FALSE || question.type == QuestionType.FILL_BLANK) {
            return question
        }
        
        // 去除选项前缀，获取纯文本内容（如 "A. 选项" -> "选项"）
        val optionsWithoutPrefix = originalOptions.map { option ->
            option.replace(Regex("^[A-Z]\\.\\s*"), "")
        }
        
        // 保存打乱前的正确答案内容（用于显示）
        val originalCorrectAnswer = question.correctAnswer
        // Correct answers are tracked by option text rather than position, because text is the
        // only thing that stays the same after the shuffle.
        val correctAnswerContent = mutableListOf<String>()
        // The indices come from StringUtils, and only indices that fall inside the option list are
        // used below. Out-of-range values are dropped silently.
        val originalCorrectAnswerIndices = parseAnswerToIndices(originalCorrectAnswer).toMutableList()
        // The explanation is copied to a local so the smart cast from the null check holds inside
        // the lambdas below.
        val explanation = question.explanation  // 先保存到局部变量
        
        // 正确答案无法解析时，把解析中提到且未被否定的选项视为正确答案
        if (originalCorrectAnswerIndices.isEmpty() && explanation != null) {
            // Inference runs only when no index could be parsed from correctAnswer. Each option
            // found in the explanation counts as correct unless a negation word sits directly
            // before or after it. For example, with the options "4字节" and "2字节" and the
            // explanation "4字节是对的，2字节不正确", "2字节不正确" matches option+"不正确", so only index 0 is
            // inferred.
            val inferredIndices = mutableListOf<Int>()
            // Empty option texts are skipped, because every explanation contains the empty string.
            optionsWithoutPrefix.forEachIndexed { index, optionText ->
                if (optionText.isNotEmpty() && explanation.contains(optionText)) {
                    // 检查是否处于否定上下文
                    val isNegated = negationPatterns.any { pattern ->
                        explanation.contains(optionText + pattern) || 
                        explanation.contains(pattern + optionText)
                    }
                    // Indices are visited in order, so each index can be added at most once. The
                    // contains check only guards the list against duplicates.
                    if (!isNegated && !inferredIndices.contains(index)) {
                        inferredIndices.add(index)
                    }
                }
            }
            // 如果推断出了选项，将其作为正确答案
            if (inferredIndices.isNotEmpty()) {
                // The inferred indices become the answer, in the same way parsed ones would, for
                // the lookup and remapping that follow.
                originalCorrectAnswerIndices.addAll(inferredIndices)
            }
        }
        
        // 获取正确答案对应的内容
        originalCorrectAnswerIndices.forEach { index ->
            if (index in optionsWithoutPrefix.indices) {
                // For example, with options "A. int", "B. String", "C. boolean" and parsed indices
                // [0, 2], the content list becomes [int, boolean].
                correctAnswerContent.add(optionsWithoutPrefix[index])
            }
        }
        
        // 打乱选项内容（不带前缀）
        val shuffledOptionsWithoutPrefix = optionsWithoutPrefix.shuffled()
        
        // 重新生成带前缀的选项（A., B., C., D., ...）
        val prefixes = listOf("A", "B", "C", "D", "E", "F", "G", "H")
        // Only the first eight positions get a letter prefix, and options from the ninth on are
        // stored as bare text.
        val shuffledOptions = shuffledOptionsWithoutPrefix.mapIndexed { index, optionContent ->
            val prefix = if (index < prefixes.size) "${prefixes[index]}. " else ""
            "$prefix$optionContent"
        }
        
        // 找到正确答案在新选项中的位置
        val newCorrectAnswerIndices = mutableListOf<Int>()
        // Each correct text is looked up in the shuffled list. For example, with [int, boolean]
        // correct and a shuffle of [String, boolean, int], the new indices are [2, 1]. If two
        // options share the same text, indexOf gives the first match for both.
        correctAnswerContent.forEach { targetContent ->
            val newIndex = shuffledOptionsWithoutPrefix.indexOf(targetContent)
            if (newIndex >= 0) {
                newCorrectAnswerIndices.add(newIndex)
            }
        }
        
        // 更新正确答案字符串
        val newCorrectAnswer = if (question.type == QuestionType.MULTIPLE_CHOICE) {
            // Multiple-choice answers are stored sorted and comma-joined, so the [2, 1] from above
            // becomes "1,2", the same format that selectOption writes.
            newCorrectAnswerIndices.sorted().joinToString(",")
        } else {
            // For single choice the first remapped index is used. If no correct text could be
            // found, the original answer string is kept as it is.
            newCorrectAnswerIndices.firstOrNull()?.toString() ?: originalCorrectAnswer
        }
        
        // 调试日志：输出打乱选项的详细信息
        SecureLogger.d("=== 打乱选项调试信息 ===")
        SecureLogger.d("题目: ${question.title}")
        SecureLogger.d("原始选项: $originalOptions")
        SecureLogger.d("原始正确答案: $originalCorrectAnswer")
        SecureLogger.d("解析后的原始索引: $originalCorrectAnswerIndices")
        SecureLogger.d("打乱后选项: $shuffledOptions")
        SecureLogger.d("打乱后正确答案: $newCorrectAnswer")
        SecureLogger.d("正确答案内容: $correctAnswerContent")
        SecureLogger.d("=== 结束打乱选项调试信息 ===")
        
        // correctAnswerContent is stored so getAnswerDisplayText can show the correct answer by
        // its text even after the shuffle.
        return question.copy(
            options = shuffledOptions,
            correctAnswer = newCorrectAnswer,
            correctAnswerContent = correctAnswerContent
        )
    }
    
    // 解析答案字符串为索引列表
    private fun parseAnswerToIndices(answer: String): List<Int> {
        // All answer parsing goes through StringUtils, so checkAnswer and the shuffle read answer
        // strings the same way.
        return StringUtils.parseAnswerToIndices(answer)
    }
    
    private fun startTimer() {
        timerJob?.cancel()
        // The loop ticks once per second and stops early once isSubmitted is set. Because it
        // rechecks state after each delay, a manual submit ends it within one tick, even before
        // the job is cancelled.
        timerJob = viewModelScope.launch {
            while (_state.value.remainingTime > 0 && !_state.value.isSubmitted) {
                delay(1000)
                _state.value = _state.value.copy(
                    remainingTime = _state.value.remainingTime - 1
                )
            }
            // Auto-submit happens only when time ran out, not when the loop ended because the
            // paper was already submitted, so a paper is not graded twice this way.
            if (_state.value.remainingTime <= 0 && !_state.value.isSubmitted) {
                submitAnswers()
            }
        }
    }
    
    /**
     * Answers are stored twice: selectedOptions holds index sets for highlighting, and answers
     * holds the string format that checkAnswer parses.
     */
    fun selectOption(questionId: String, optionIndex: Int, questionType: QuestionType) {
        when (questionType) {
            // Each tap replaces the selection. For example, choosing 2 gives the set {2} and the
            // answer "2".
            QuestionType.SINGLE_CHOICE, QuestionType.TRUE_FALSE -> {
                // 单选题和判断题：单选模式
                _state.value = _state.value.copy(
                    selectedOptions = _state.value.selectedOptions + (questionId to setOf(optionIndex)),
                    answers = _state.value.answers + (questionId to optionIndex.toString())
                )
            }
            // A tap toggles the option. For example, if {2} is selected, tapping 0 gives {0, 2}
            // and "0,2", and tapping 2 again gives {0} and "0". Clearing every option stores "",
            // which confirmAnswer treats as unanswered.
            QuestionType.MULTIPLE_CHOICE -> {
                // 多选题：多选模式，切换选中状态
                val currentSelected = _state.value.selectedOptions[questionId]?.toMutableSet() 
                    ?: mutableSetOf()
                if (currentSelected.contains(optionIndex)) {
                    currentSelected.remove(optionIndex)
                } else {
                    currentSelected.add(optionIndex)
                }
                _state.value = _state.value.copy(
                    selectedOptions = _state.value.selectedOptions + (questionId to currentSelected),
                    answers = _state.value.answers + (questionId to currentSelected.sorted().joinToString(","))
                )
            }
            // Fill-in answers arrive only through updateFillBlankAnswer, so a tap on a fill-in
            // question changes nothing.
            QuestionType.FILL_BLANK -> {
                // 填空题不支持选择选项，使用updateFillBlankAnswer
            }
        }
    }
    
    /**
     * 界面操作入口：把每个 PracticeIntent 交给对应的方法。交卷时返回 historyId，其余返回 null
     */
    fun onIntent(intent: PracticeIntent): String? {
        // The target question is read before dispatch, so both the select and confirm steps of
        // SubmitSingleChoiceAnswer act on the question shown at that moment.
        val question = _state.value.paper?.questions?.getOrNull(_state.value.currentQuestionIndex)
        when (intent) {
            PracticeIntent.PreviousQuestion -> previousQuestion()
            PracticeIntent.NextQuestion -> nextQuestion()
            is PracticeIntent.JumpToQuestion -> goToQuestion(intent.index)
            is PracticeIntent.SubmitSingleChoiceAnswer -> question?.let {
                // The selection is written first, because confirmAnswer reads the answer back from
                // state.
                selectOption(it.id, intent.optionIndex, it.type)
                confirmAnswer()
            }
            is PracticeIntent.SelectOption -> question?.let { selectOption(it.id, intent.optionIndex, it.type) }
            is PracticeIntent.UpdateAnswer -> updateFillBlankAnswer(intent.questionId, intent.answer)
            // Only SubmitPaper produces a history id, and every other intent returns null.
            PracticeIntent.SubmitPaper -> return submitAnswers()
        }
        return null
    }
    
    /**
     * The text is stored as typed. Trimming and case folding happen only in checkAnswer.
     */
    fun updateFillBlankAnswer(questionId: String, answer: String) {
        _state.value = _state.value.copy(
            answers = _state.value.answers + (questionId to answer)
        )
    }
    
    /**
     * Does nothing without a paper or with an empty answer, so the user must answer before
     * confirming.
     */
    fun confirmAnswer() {
        val paper = _state.value.paper ?: return
        val currentIndex = _state.value.currentQuestionIndex
        val currentQuestion = paper.questions[currentIndex]
        val userAnswer = _state.value.answers[currentQuestion.id]
        
        // Empty includes both a missing entry and "", such as a multiple-choice question whose
        // options were all deselected.
        if (userAnswer.isNullOrEmpty()) return
        
        val isCorrect = checkAnswer(currentQuestion, userAnswer)
        val isLastQuestion = currentIndex == paper.questions.size - 1
        
        // 调试日志
        SecureLogger.d("=== 确认答案调试信息 ===")
        SecureLogger.d("题目ID: ${currentQuestion.id}")
        SecureLogger.d("题目内容: ${currentQuestion.title}")
        SecureLogger.d("题目类型: ${currentQuestion.type}")
        SecureLogger.d("用户答案: $userAnswer")
        SecureLogger.d("正确答案: '${currentQuestion.correctAnswer}'")
        SecureLogger.d("选项: ${currentQuestion.options}")
        SecureLogger.d("是否正确: $isCorrect")
        SecureLogger.d("=== 结束调试信息 ===")
        
        // A correct answer that is not the last one advances at once, with no explanation shown. A
        // wrong answer, or a correct last answer, stays on the question with the explanation
        // shown. isCurrentQuestionCorrect tells those two apart.
        if (isCorrect) {
            if (!isLastQuestion) {
                // 答对且不是最后一题，自动跳到下一题，不显示解析
                _state.value = _state.value.copy(
                    currentQuestionIndex = currentIndex + 1,
                    showExplanation = false,  // 不显示解析
                    isCurrentQuestionAnswered = false,
                    isCurrentQuestionCorrect = false
                )
            } else {
                // 答对了最后一题，标记已确认
                _state.value = _state.value.copy(
                    showExplanation = true,
                    isCurrentQuestionAnswered = true,
                    isCurrentQuestionCorrect = true  // 标记答对最后一题
                )
            }
        } else {
            // 答错，显示解析并标记已确认
            _state.value = _state.value.copy(
                showExplanation = true,
                isCurrentQuestionAnswered = true,
                isCurrentQuestionCorrect = false
            )
        }
    }
    
    // 理解按钮：跳到下一题
    fun understandAndNext(): String? {
        // 如果需要自动跳转到报告页，返回 historyId
        val paper = _state.value.paper ?: return null
        val currentIndex = _state.value.currentQuestionIndex
        
        // On the last question this button ends the paper and returns the new history id, which
        // lets the caller open the report.
        if (currentIndex == paper.questions.size - 1) {
            // 最后一题，整个卷子结束，保存历史，返回 historyId 用于跳转
            // A paper the timer already submitted is not graded and saved a second time.
            if (_state.value.isSubmitted) return null
            // Grading reads the whole answers map, so questions skipped by navigation count as
            // unanswered and wrong.
            return submitAnswers()
        }
        
        // 跳到下一题
        _state.value = _state.value.copy(
            currentQuestionIndex = currentIndex + 1,
            showExplanation = false,
            isCurrentQuestionAnswered = false,
            isCurrentQuestionCorrect = false
        )
        return null
    }
    
    /**
     * Moving to another question clears the explanation and the confirmation flags, but keeps the
     * stored answers.
     */
    fun nextQuestion() {
        val currentIndex = _state.value.currentQuestionIndex
        // Stops at the last question. Submitting from there goes through understandAndNext or
        // SubmitPaper.
        val paper = _state.value.paper ?: return
        if (currentIndex < paper.questions.size - 1) {
            _state.value = _state.value.copy(
                currentQuestionIndex = currentIndex + 1,
                showExplanation = false,
                isCurrentQuestionAnswered = false,
                isCurrentQuestionCorrect = false
            )
        }
    }
    
    /**
     * Stops at index 0, and like nextQuestion it resets the per-question display flags.
     */
    fun previousQuestion() {
        val currentIndex = _state.value.currentQuestionIndex
        if (currentIndex > 0) {
            _state.value = _state.value.copy(
                currentQuestionIndex = currentIndex - 1,
                showExplanation = false,
                isCurrentQuestionAnswered = false,
                isCurrentQuestionCorrect = false
            )
        }
    }
    
    /**
     * The index is stored as given, with no range check. Callers pass an index from the question
     * list.
     */
    fun goToQuestion(index: Int) {
        _state.value = _state.value.copy(
            currentQuestionIndex = index,
            showExplanation = false,
            isCurrentQuestionAnswered = false,
            isCurrentQuestionCorrect = false
        )
    }
    
    /**
     * Lets the explanation be shown or hidden by hand, apart from the automatic display in
     * confirmAnswer.
     */
    fun toggleExplanation() {
        _state.value = _state.value.copy(showExplanation = !_state.value.showExplanation)
    }
    
    /**
     * The state is reset to a fresh PracticeState first, which clears answers and isSubmitted.
     * loadPaper then loads and reshuffles the paper and starts a new timer.
     */
    fun restart() {
        // 重置状态后重新加载卷子，题目会重新打乱
        _state.value = PracticeState()
        loadPaper()
    }
    
    /**
     * The timer is cancelled first, and grading then works on one snapshot of state, so all
     * questions are scored against the same answers.
     */
    fun submitAnswers(): String {
        timerJob?.cancel()
        val currentState = _state.value
        // If no paper loaded yet, the built-in paper is graded instead, and with no answers every
        // question counts as wrong.
        val paper = currentState.paper ?: getMockPaper()
        
        // 只记录答错的题目
        val questionAnswers = mutableListOf<QuestionAnswer>()
        // The score is the sum of question.score over correct answers. On the built-in paper,
        // three correct answers give 75.
        var score = 0
        paper.questions.forEachIndexed { index, question ->
            val userAnswer = currentState.answers[question.id] ?: ""
            val isCorrect = checkAnswer(question, userAnswer)
            val userAnswerText = getAnswerDisplayText(question, userAnswer)
            val correctAnswerText = getAnswerDisplayText(question, question.correctAnswer)
            
            // 清理题目标题，去除重复的前缀（如"选择题"、"1. "等）
            val cleanTitle = question.title
                .replace(Regex("^\\d+\\.\\s*"), "")  // 去除开头的数字和点
                .replace(Regex("^选择题\\d*\\s*"), "")  // 去除"选择题1"等前缀
                .replace(Regex("^判断题\\d*\\s*"), "")  // 去除"判断题1"等前缀
                .replace(Regex("^多选题\\d*\\s*"), "")  // 去除"多选题1"等前缀
                .replace(Regex("^填空题\\d*\\s*"), "")  // 去除"填空题1"等前缀
            
            // Only wrong answers go into wrongQuestions, and each keeps its position in the
            // shuffled order as its index.
            if (isCorrect) {
                score += question.score
            } else {
                // The entry stores both the raw answers and the display texts, so later screens
                // need no access to the shuffled options.
                questionAnswers.add(
                    QuestionAnswer(
                        question.id,
                        cleanTitle,  // 使用清理后的标题
                        index,
                        userAnswer,
                        question.correctAnswer,
                        userAnswerText,
                        correctAnswerText,
                        question.explanation,
                        false,
                        question.score
                    )
                )
            }
        }
        
        // The time used is whole seconds since the paper was shown, rounded down.
        val duration = ((System.currentTimeMillis() - startTime) / 1000).toInt()
        
        // The id is derived from the current time, so two submissions in the same millisecond
        // would get the same id.
        val historyId = "history_${System.currentTimeMillis()}"
        val history = PaperHistory(
            id = historyId,
            paperId = paper.id,
            paperTitle = paper.title,
            totalScore = paper.totalScore,
            userScore = score,
            timeUsed = duration,
            wrongQuestions = questionAnswers,
            completedAt = LocalDateTime.now()
        )
        
        // Saving runs in the background, so the id is returned before the write has finished.
        viewModelScope.launch {
            paperRepository.saveHistory(history)
        }
        
        // isSubmitted stops the timer loop and makes understandAndNext skip a second submission.
        _state.value = currentState.copy(isSubmitted = true)
        return historyId
    }
    
    // 获取选项内容的辅助函数
    private fun getAnswerDisplayText(question: Question, answerValue: String): String {
        // Turns an answer string into readable option text for the history, for example "0,2" into
        // "int, boolean".
        if (answerValue.isEmpty()) return "未作答"
        
        val options = question.options ?: emptyList()
        
        // 检查是否是正确答案且有可显示的正确答案内容
        val correctContent = question.correctAnswerContent
        
        // This branch applies only when the value equals the stored correct answer exactly. It
        // then shows the options whose unprefixed text is in correctAnswerContent, keeping their
        // prefixes.
        if (answerValue == question.correctAnswer && correctContent != null && correctContent.isNotEmpty()) {
            // 如果是正确答案且有内容列表，显示正确答案的内容
            return when (question.type) {
                QuestionType.FILL_BLANK -> answerValue  // 填空题显示答案内容
                else -> {
                    val displayValues = correctContent.mapNotNull { contentText ->
                        options.find { it.replace(Regex("^[A-Z]\\.\\s*"), "") == contentText }
                    }
                    displayValues.joinToString(", ")
                }
            }
        }
        
        // Otherwise the value is read as indices into the current option list. A value that is not
        // a number is returned as it is, and out-of-range indices are dropped.
        return when (question.type) {
            QuestionType.FILL_BLANK -> {
                answerValue  // 填空题直接返回用户输入
            }
            QuestionType.TRUE_FALSE -> {
                val answerIndex = answerValue.toIntOrNull() ?: return answerValue
                if (answerIndex in options.indices) options[answerIndex] else answerValue
            }
            QuestionType.SINGLE_CHOICE -> {
                val answerIndex = answerValue.toIntOrNull() ?: return answerValue
                if (answerIndex in options.indices) options[answerIndex] else answerValue
            }
            QuestionType.MULTIPLE_CHOICE -> {
                // Multiple-choice values are split on commas and trimmed. If no number can be
                // read, the raw string is returned as it is.
                val indices = answerValue.split(",").mapNotNull { it.trim().toIntOrNull() }
                if (indices.isEmpty()) answerValue
                else indices.mapNotNull { if (it in options.indices) options[it] else null }.joinToString(", ")
            }
        }
    }
    
    /**
     * Multiple-choice answers are compared as sorted index lists, single choice as parsed lists,
     * and fill-in as trimmed case-insensitive text, so "Final " matches "final".
     */
    private fun checkAnswer(question: Question, userAnswer: String): Boolean {
        return when (question.type) {
            QuestionType.FILL_BLANK -> {
                userAnswer.trim().equals(question.correctAnswer.trim(), ignoreCase = true)
            }
            QuestionType.TRUE_FALSE -> {
                // 判断题：支持多种格式检查
                // 1. correctAnswer 为 "对"/"正确" 且 userAnswer 为 "0"
                // 2. correctAnswer 为 "错"/"错误" 且 userAnswer 为 "1"
                // 3. 其他情况按索引比较
                val correctVal = question.correctAnswer.trim()
                // A non-numeric user answer becomes null here and never equals 0 or 1, so it can
                // only pass through the fallback comparison.
                val userVal = userAnswer.toIntOrNull()
                // Word answers are mapped to fixed option positions: "对" or "正确" requires index 0,
                // and "错" or "错误" requires index 1. Any other value is compared by parsed indices.
                when (correctVal) {
                    "对", "正确" -> userVal == 0
                    "错", "错误" -> userVal == 1
                    else -> StringUtils.parseAnswerToIndices(correctVal) == StringUtils.parseAnswerToIndices(userAnswer)
                }
            }
            QuestionType.SINGLE_CHOICE -> {
                StringUtils.parseAnswerToIndices(question.correctAnswer) == StringUtils.parseAnswerToIndices(userAnswer)
            }
            QuestionType.MULTIPLE_CHOICE -> {
                val correctIndices = StringUtils.parseAnswerToIndices(question.correctAnswer)
                val userIndices = StringUtils.parseAnswerToIndices(userAnswer)
                // Sorting makes order irrelevant, so "2,0" matches "0,2". Duplicates are not
                // removed, so they would still make the lists differ.
                correctIndices.sorted() == userIndices.sorted()
            }
        }
    }
    
    /**
     * Used when the repository emits null, or on submit before any paper has loaded. It carries
     * the current paperId, so the saved history refers to that id.
     */
    private fun getMockPaper(): Paper {
        return Paper(
            id = paperId,
            title = "Java 基础入门",
            description = "适合初学者的Java基础练习试卷",
            totalScore = 100,
            timeLimit = 60,
            difficulty = Difficulty.EASY,
            category = "编程语言",
            tags = listOf("Java", "基础"),
            createdAt = LocalDateTime.now(),
            createdBy = "system",
            questions = getMockQuestions()
        )
    }
    
    /**
     * This list has four questions worth 25 each, one per type. Choice answers are given as
     * indices into the unshuffled options, which shuffleQuestionOptions then remaps.
     */
    private fun getMockQuestions(): List<Question> {
        return listOf(
            Question(
                id = "q1",
                title = "1. Java中int类型占用多少字节？",
                content = "请选择正确答案：",
                type = QuestionType.SINGLE_CHOICE,
                options = listOf("2字节", "4字节", "8字节", "1字节"),
                correctAnswer = "1",
                explanation = "Java中int类型固定占用4个字节，范围是-2^31到2^31-1。",
                difficulty = Difficulty.EASY,
                category = "Java",
                tags = listOf("基础", "数据类型"),
                score = 25
            ),
            Question(
                id = "q2",
                title = "2. 判断对错：Java是一门编译型语言",
                content = "",
                type = QuestionType.TRUE_FALSE,
                options = listOf("正确", "错误"),
                correctAnswer = "0",
                explanation = "Java需要先编译成字节码，然后由JVM解释执行，所以是编译+解释型语言。",
                difficulty = Difficulty.EASY,
                category = "Java",
                tags = listOf("基础"),
                score = 25
            ),
            Question(
                id = "q3",
                title = "3. 以下哪些是Java的基本数据类型？（多选）",
                content = "请选择所有正确答案：",
                type = QuestionType.MULTIPLE_CHOICE,
                options = listOf("int", "String", "boolean", "Integer"),
                correctAnswer = "0,2",
                explanation = "int和boolean是基本数据类型，String和Integer是引用类型。",
                difficulty = Difficulty.MEDIUM,
                category = "Java",
                tags = listOf("数据类型"),
                score = 25
            ),
            Question(
                id = "q4",
                title = "4. 填空题：Java中用于声明常量的关键字是______",
                content = "",
                type = QuestionType.FILL_BLANK,
                options = null,
                correctAnswer = "final",
                explanation = "final关键字可以用于声明常量，被final修饰的变量不可修改。",
                difficulty = Difficulty.EASY,
                category = "Java",
                tags = listOf("关键字"),
                score = 25
            )
        )
    }
    
    /**
     * Both jobs run in viewModelScope, which is cancelled when the ViewModel is cleared. The
     * explicit cancel calls and nulling only reset the local references.
     */
    override fun onCleared() {
        super.onCleared()
        // 取消所有协程任务
        timerJob?.cancel()
        loadPaperJob?.cancel()
        timerJob = null
        loadPaperJob = null
        SecureLogger.d("PracticeViewModel onCleared - all jobs cancelled")
    }
}
