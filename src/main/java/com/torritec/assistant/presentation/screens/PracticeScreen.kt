/*
 * Renders a practice session for one paper of questions with Jetpack Compose, driven by the state
 * flow of PracticeViewModel. PracticeScreen collects that state and shows a loading view, an empty
 * view or the current question. It turns every user action (moving between questions, tapping
 * options, editing text, submitting) into a PracticeIntent sent through viewModel.onIntent.
 * QuestionContent picks the input widget by QuestionType, then adds an answer banner and an
 * explanation. The correct and wrong marks in these widgets appear only when the current question
 * is answered and showExplanation is set; otherwise the same widgets act as plain inputs.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.presentation.components.glass.GlassCard
import com.torritec.assistant.presentation.components.glass.GlassEmptyState
import com.torritec.assistant.presentation.components.glass.GlassFloatingBar
import com.torritec.assistant.presentation.components.glass.GlassLoading
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton
import com.torritec.assistant.presentation.components.glass.GlassTag
import com.torritec.assistant.presentation.components.glass.GlassTextField
import com.torritec.assistant.presentation.components.glass.glassSurface
import com.torritec.assistant.presentation.components.glass.isGlassDark
import com.torritec.assistant.presentation.viewmodel.PracticeIntent
import com.torritec.assistant.presentation.viewmodel.PracticeState
import com.torritec.assistant.presentation.viewmodel.PracticeViewModel
import com.torritec.assistant.utils.StringUtils
import java.util.Locale

/**
 * Entry screen for a practice paper; it holds no state of its own and reads everything from
 * viewModel.state. onBack is handed to the scaffold's back button, and onFinish receives the
 * string returned when SubmitPaper is dispatched.
 */
@Composable
fun PracticeScreen(
    viewModel: PracticeViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onFinish: (String) -> Unit
) {
    // collectAsState recomposes the screen on every new PracticeState, so each value below is
    // re-read from the latest state on every emission.
    val state by viewModel.state.collectAsState()

    // The paper is null both while loading and when nothing was found; the branches at the bottom
    // tell the two apart through isLoading.
    val rawPaper = state.paper
    // A missing paper falls back to a fixed heading, so the scaffold always receives a title.
    val title = rawPaper?.title ?: "阅读练习"

    // The subtitle shows a 1-based position, e.g. currentQuestionIndex 0 with 10 questions gives
    // "第 1 / 10 题"; it is null when there is no paper.
    GlassScaffold(
        title = title,
        subtitle = if (rawPaper != null) "第 ${state.currentQuestionIndex + 1} / ${rawPaper.questions.size} 题" else null,
        onBackClick = onBack,
        actions = {
            if (rawPaper != null) {
                // The timer is only shown once a paper exists; remainingTime is passed through
                // without any change here.
                TimerDisplay(remainingTime = state.remainingTime)
            }
        },
        // The bottom bar is only present while the paper is loaded and not yet submitted
        bottomBar = if (!state.isSubmitted && rawPaper != null) {
            {
                // Layout of the bar: back button on the left, a weighted spacer, then either next
                // or submit on the right.
                GlassFloatingBar {
                    // Never shown as selected; it is disabled on the first question, so index 0
                    // cannot dispatch PreviousQuestion.
                    KolibuiRectangularToggle(
                        text = "上一题",
                        selected = false,
                        enabled = state.currentQuestionIndex > 0,
                        onClick = {
                            viewModel.onIntent(PracticeIntent.PreviousQuestion)
                        },
                        width = 90.dp,
                        secondaryClickBg = KolibuiBorder
                    )

                    // weight(1f) takes all free width, which pushes the second button to the right
                    // edge.
                    Spacer(modifier = Modifier.weight(1f))

                    // With 10 questions, indexes 0 to 8 show "下一题" and index 9 shows the submit
                    // button, so NextQuestion is never dispatched from the last question.
                    if (state.currentQuestionIndex < rawPaper.questions.size - 1) {
                        // Drawn as selected so it uses the primary fill and white text.
                        KolibuiRectangularToggle(
                            text = "下一题",
                            selected = true,
                            enabled = true,
                            onClick = {
                                viewModel.onIntent(PracticeIntent.NextQuestion)
                            },
                            width = 90.dp
                        )
                    } else {
                        // On the last question this button replaces "下一题". It dispatches
                        // SubmitPaper and then calls onFinish with the history id it returns,
                        // without waiting for state.isSubmitted to change.
                        KolibuiRectangularToggle(
                            text = "提交",
                            selected = true,
                            enabled = true,
                            onClick = {
                                viewModel.onIntent(PracticeIntent.SubmitPaper)?.let(onFinish)
                            },
                            width = 90.dp,
                            selectedColor = KolibuiGreen,
                            primaryClickFg = KolibuiTextSecondary
                        )
                    }
                }
            }
        } else null
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Loading is checked first, so the spinner wins even if a paper from an earlier state
            // is still present.
            if (state.isLoading) {
                GlassLoading(text = "正在准备练习...")
            } else if (rawPaper == null) {
                // Reached when loading has finished but no paper is available.
                GlassEmptyState(
                    message = "内容不存在",
                    description = "请返回列表重新选择",
                    icon = Icons.Default.Close
                )
            } else {
                // The numbered strip sits above the question body; QuestionContent scrolls on its
                // own, so the strip stays fixed.
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The numbered strip is removed after submission, leaving only the question
                    // content.
                    if (!state.isSubmitted) {
                        QuestionNavigator(
                            questions = rawPaper.questions,
                            currentIndex = state.currentQuestionIndex,
                            answers = state.answers,
                            onQuestionClick = { index ->
                                viewModel.onIntent(PracticeIntent.JumpToQuestion(index))
                            }
                        )
                    }

                    // This assumes currentQuestionIndex lies within the bounds of the questions
                    // list; the view model's intents are what keep it there.
                    val question = rawPaper.questions[state.currentQuestionIndex]
                    // Selection, answer and correctness are all looked up by question.id, so each
                    // question keeps its own entries in the state maps.
                    QuestionContent(
                        question = question,
                        currentIndex = state.currentQuestionIndex,
                        selectedOptions = state.selectedOptions[question.id] ?: emptySet(),
                        userAnswer = state.answers[question.id],
                        isSubmitted = state.isSubmitted,
                        isAnswered = state.isCurrentQuestionAnswered,
                        isCorrect = state.isCurrentQuestionCorrect,
                        showExplanation = state.showExplanation,
                        onOptionSelect = { index ->
                            val intent = when (question.type) {
                                // Single-choice and true/false taps answer at once through
                                // SubmitSingleChoiceAnswer; they are not collected first.
                                com.torritec.assistant.domain.model.QuestionType.SINGLE_CHOICE,
                                com.torritec.assistant.domain.model.QuestionType.TRUE_FALSE -> PracticeIntent.SubmitSingleChoiceAnswer(index)
                                // Multiple-choice taps dispatch SelectOption for each option. Any
                                // other type maps to null, so the tap dispatches nothing.
                                com.torritec.assistant.domain.model.QuestionType.MULTIPLE_CHOICE -> PracticeIntent.SelectOption(index)
                                else -> null
                            }
                            intent?.let { viewModel.onIntent(it) }
                        },
                        onFillBlankAnswerChange = { answer ->
                            viewModel.onIntent(PracticeIntent.UpdateAnswer(question.id, answer))
                        }
                    )
                }
            }
        }
    }
}

/**
 * Formats remainingTime as mm:ss, e.g. 125 gives minutes 2 and seconds 5, shown as "02:05".
 */
@Composable
fun TimerDisplay(remainingTime: Int) {
    // Integer division drops the remainder, so 359 gives 5 minutes and 359 % 60 gives 59 seconds.
    val minutes = remainingTime / 60
    val seconds = remainingTime % 60

    // At 300 or less (05:00 on screen) the icon and text turn WrongRed; above that they use the
    // theme primary.
    val isLowTime = remainingTime <= 300
    val textColor = if (isLowTime) WrongRed else MaterialTheme.colorScheme.primary

    // A pill shape, since RoundedCornerShape(50) rounds each corner by 50 percent of the height.
    Row(
        modifier = Modifier
            .glassSurface(shape = RoundedCornerShape(50), showShadow = false)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null, so accessibility services read only the time text.
        Icon(
            imageVector = Icons.Default.Timer,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = textColor,
        )
        // %02d pads to two digits; counts of 100 minutes or more simply print more digits.
        Text(
            text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds),
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Horizontal strip of numbered badges, one per question, that jumps to a question when tapped.
 */
@Composable
fun QuestionNavigator(
    questions: List<Question>,
    currentIndex: Int,
    answers: Map<String, String>,
    onQuestionClick: (Int) -> Unit,
) {
    // LazyRow only composes the badges in view, so long papers scroll sideways.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A badge counts as answered only when answers has an entry for the question's id;
        // multiple-choice selections held in selectedOptions do not count here.
        items(questions.size) { index ->
            QuestionNumberBadge(
                number = index + 1,
                isCurrent = index == currentIndex,
                isAnswered = answers.containsKey(questions[index].id),
                onClick = { onQuestionClick(index) },
            )
        }
    }
}

/**
 * Circular badge whose text color and outline encode three states: current, answered, or neither.
 */
@Composable
fun QuestionNumberBadge(
    number: Int,
    isCurrent: Boolean,
    isAnswered: Boolean,
    onClick: () -> Unit,
) {
    // isGlassDark decides whether the current badge uses white text or the primary color.
    val dark = isGlassDark()
    val primary = MaterialTheme.colorScheme.primary

    // The current badge wins over answered, so a current answered question gets the current
    // styling.
    val textColor = when {
        // White on dark glass and primary on light glass for the current badge.
        isCurrent -> if (dark) Color.White else primary
        isAnswered -> MaterialTheme.colorScheme.onSurface
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    // The current badge is marked by glassSurface's highlighted flag; answered badges that are not
    // current get a half-alpha primary ring instead.
    Box(
        modifier = Modifier
            .size(38.dp)
            .glassSurface(shape = CircleShape, highlighted = isCurrent, showShadow = false)
            .then(
                if (!isCurrent && isAnswered) Modifier.border(1.dp, primary.copy(alpha = 0.5f), CircleShape)
                else Modifier
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // number is the 1-based position computed by QuestionNavigator.
        Text(number.toString(), color = textColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

// Strips a leading "N." numbering and question-type prefixes from a title.
private fun cleanQuestionTitle(title: String): String {
    // Each pattern is anchored at the start and they run in order, e.g. "3. 选择题1 What is" loses
    // "3. " and then "选择题1 ", leaving "What is". A number that comes after the type prefix stays,
    // because the number pattern has already run.
    return title
        .replace(Regex("^\\d+\\.\\s*"), "")
        .replace(Regex("^选择题\\d*\\s*"), "")
        .replace(Regex("^判断题\\d*\\s*"), "")
        .replace(Regex("^多选题\\d*\\s*"), "")
        .replace(Regex("^填空题\\d*\\s*"), "")
}

/**
 * Lays out one question: header, cleaned title, optional content, the input for its type, then the
 * answer banner and explanation. Every correct/wrong reveal below uses the combined flag
 * isAnswered && showExplanation.
 */
@Composable
fun QuestionContent(
    question: Question,
    currentIndex: Int,
    selectedOptions: Set<Int>,
    userAnswer: String?,
    isSubmitted: Boolean,
    isAnswered: Boolean,
    isCorrect: Boolean,
    showExplanation: Boolean,
    onOptionSelect: (Int) -> Unit,
    onFillBlankAnswerChange: (String) -> Unit
) {
    // The whole question body scrolls vertically, so long options and explanations stay reachable.
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 20.dp, vertical = 0.dp)
            .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Question number + AI tag row
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // currentIndex is 0-based, so the label adds 1.
            Text(
                text = "第 ${currentIndex + 1} 题",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            // "AI 生成" 标签
            GlassTag("AI 生成", Modifier, true)
        }

        // Question title
        Text(
            text = cleanQuestionTitle(question.title),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 25.sp,
        )

        // The content paragraph is left out when it is an empty string.
        if (question.content.isNotEmpty()) {
            Text(
                text = question.content,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                lineHeight = 22.sp,
            )
        }

        // ── Options / Input ──────────────────────────────────────────────────
        when (question.type) {
            // A null options list becomes empty, so no option cards are drawn.
            QuestionType.SINGLE_CHOICE -> {
                // Same null handling as in the multiple-choice branch.
                val options = question.options ?: emptyList()
                // Single choice uses the first selected index only. correctAnswer must parse as an
                // integer index to be highlighted; text that does not parse gives null and no
                // option is marked correct.
                SingleChoiceOptions(
                    options,
                    selectedOptions.firstOrNull(),
                    if (isAnswered && showExplanation) question.correctAnswer.toIntOrNull() else null,
                    isAnswered && showExplanation,
                    onOptionSelect,
                )
            }

            // The correct index is hidden as null until the reveal flag is set, so no green
            // appears before answering.
            QuestionType.TRUE_FALSE -> {
                TrueFalseOptions(
                    selectedOptions.firstOrNull(),
                    if (isAnswered && showExplanation) {
                        // correctAnswer may be an index or 对/正确 (0) / 错/错误 (1)
                        val trimmedCorrectAnswer = question.correctAnswer.trim()
                        // Maps word answers onto the fixed option order, e.g. "正确" gives 0, " 错误 "
                        // (trimmed) gives 1, "1" gives 1, and any other text gives null.
                        when {
                            // 0 and 1 match the order of the fixed labels "对" and "错" drawn by
                            // TrueFalseOptions.
                            trimmedCorrectAnswer == "对" || trimmedCorrectAnswer == "正确" -> 0
                            // Only these exact words after trimming are recognised; anything else
                            // falls through to integer parsing.
                            trimmedCorrectAnswer == "错" || trimmedCorrectAnswer == "错误" -> 1
                            else -> trimmedCorrectAnswer.toIntOrNull()
                        }
                    } else null,
                    isAnswered && showExplanation,
                    onOptionSelect,
                )
            }

            // Correct indices are parsed every time, but only passed on once the reveal flag is
            // set; before that an empty list means nothing is marked correct.
            QuestionType.MULTIPLE_CHOICE -> {
                // The trimmed answer string is handed to StringUtils.parseAnswerToIndices, whose
                // result is used as the list of correct indices.
                val correctIndices = StringUtils.parseAnswerToIndices(question.correctAnswer.trim())
                // Null options give an empty list, matching the single-choice branch.
                val options = question.options ?: emptyList()
                // The whole selectedOptions set is passed, so every ticked option is marked.
                MultipleChoiceOptions(
                    options,
                    selectedOptions,
                    if (isAnswered && showExplanation) correctIndices else emptyList(),
                    isAnswered && showExplanation,
                    onOptionSelect,
                )
            }

            // A non-empty correctAnswerContent is joined and passed even before the reveal;
            // correctAnswer is the fallback only once revealed. For example ["a", "b"] gives "a,
            // b", which FillBlankInput compares as one whole string.
            QuestionType.FILL_BLANK -> {
                // A missing userAnswer shows as an empty field.
                FillBlankInput(
                    userAnswer ?: "",
                    question.correctAnswerContent
                        ?.takeIf { it.isNotEmpty() }
                        ?.joinToString(", ")
                        ?: if (isAnswered && showExplanation) question.correctAnswer else null,
                    isAnswered && showExplanation,
                    onFillBlankAnswerChange,
                )
            }
        }

        // ── Correct answer banner ────────────────────────────────────────────
        if (isAnswered && showExplanation && question.type != QuestionType.FILL_BLANK) {
            // null 表示没有有效的正确答案内容
            val correctText = question.correctAnswerContent
                ?.takeIf { it.isNotEmpty() }
                ?.joinToString(", ")
                ?: when (question.type) {
                    // The correct text falls back to the option at index correctAnswer. A
                    // non-numeric answer becomes -1, and getOrNull(-1) returns null, so no banner
                    // is drawn.
                    QuestionType.SINGLE_CHOICE -> question.options?.getOrNull(question.correctAnswer.toIntOrNull() ?: -1)
                        ?: null
                    // This parses only numbers, so a true/false answer written as "对" or "错"
                    // yields no text here unless correctAnswerContent is set.
                    QuestionType.TRUE_FALSE -> question.options?.getOrNull(question.correctAnswer.toIntOrNull() ?: -1)
                        ?: null
                    // Comma-separated indices map to option texts, e.g. "0,2" with options [A, B,
                    // C] gives "A, C". Indices outside the list are dropped, and an empty result
                    // becomes null.
                    QuestionType.MULTIPLE_CHOICE -> {
                        // Null options give an empty list, so every parsed index is filtered out.
                        val options = question.options ?: emptyList()
                        // Each comma-separated part is parsed with toIntOrNull, and parts that
                        // fail are dropped.
                        question.correctAnswer.split(",").mapNotNull { it.toIntOrNull() }
                            .filter { it in options.indices }
                            .joinToString(", ") { options[it] }
                            .takeIf { it.isNotEmpty() }
                    }
                    // The when is an expression, so it must cover every QuestionType. This branch
                    // satisfies that, though the enclosing if already leaves out FILL_BLANK.
                    QuestionType.FILL_BLANK -> question.correctAnswer.takeIf { it.isNotEmpty() }
                }
            // The banner is only drawn when some correct text was found.
            if (correctText != null) {
                // The banner always uses CorrectGreen and prefixes the text with "答案：".
                AnswerBanner("答案：$correctText", CorrectGreen)
            }
        }

        // ── Explanation ──────────────────────────────────────────────────────
        if (isAnswered && showExplanation) {
            // showExplanation is already true inside this if; ExplanationSection also hides itself
            // when explanation is null.
            ExplanationSection(question.explanation, showExplanation)
        }
    }
}

/**

 * 选项卡片
 * - 选择模式：点击选中并高亮已选；正确选项着绿、错误选项着红
 * - isMultiple 控制圆点（单选）/圆角方块（多选）指示器
 * - 选项文本可能较长，撑满并允许多行换行
 */
@Composable
fun OptionCard(
    text: String,
    isSelected: Boolean,
    isCorrect: Boolean,
    isWrong: Boolean,
    isSubmitted: Boolean,
    isMultiple: Boolean = false,
    onClick: () -> Unit
) {
    // Dark glass uses stronger tints and fainter white fills than light glass.
    val glassDark = isGlassDark()
    val accent = MaterialTheme.colorScheme.primary
    // Priority is correct, then wrong, then selected, so a selected correct option is drawn green
    // rather than in the accent color.
    val stateColor = when {
        isCorrect -> CorrectGreen
        isWrong -> WrongRed
        isSelected -> accent
        else -> null
    }
    // One shape is shared by clip, background and border so all three line up.
    val shape = RoundedCornerShape(18.dp)
    // clip comes before clickable, so the ripple stays inside the rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                stateColor?.copy(alpha = if (glassDark) 0.18f else 0.10f)
                    ?: if (isSelected) accent.copy(alpha = if (glassDark) 0.24f else 0.14f)
                    else Color.White.copy(alpha = if (glassDark) 0.07f else 0.58f),
                shape
            )
            .border(
                width = if (stateColor != null || isSelected) 1.5.dp else 1.dp,
                color = stateColor ?: Color.White.copy(alpha = if (glassDark) 0.17f else 0.85f),
                shape = shape
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // After submission the indicator becomes a check, a cross or a blank 22dp spacer, so
        // option texts stay aligned.
        if (isSubmitted) {
            when {
                // Check for the correct option, whether or not it was selected.
                isCorrect -> Icon(Icons.Filled.Check, null, modifier = Modifier.size(22.dp), tint = CorrectGreen)
                // Cross for a selected option that is wrong.
                isWrong -> Icon(Icons.Filled.Close, null, modifier = Modifier.size(22.dp), tint = WrongRed)
                else -> Spacer(modifier = Modifier.size(22.dp))
            }
        } else {
            // A rounded square for multiple choice, a circle for single choice; this local shape
            // shadows the card's outer shape.
            val shape = if (isMultiple) RoundedCornerShape(6.dp) else CircleShape
            // The indicator is filled with the accent color only when selected.
            val mark = Modifier
                .size(22.dp)
                .clip(shape)
                .background(
                    if (isSelected) accent else Color.Transparent
                )
            // The indicator border is the accent when selected and a half-alpha onSurfaceVariant
            // otherwise.
            val borderMod = if (isSelected) {
                Modifier.border(2.dp, accent, shape)
            } else {
                Modifier.border(2.dp, MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f), shape)
            }
            // Border and fill are chained onto one 22dp box so they share its clip shape.
            Box(modifier = mark.then(borderMod), contentAlignment = Alignment.Center) {
                // A white check is drawn over the accent fill.
                if (isSelected) {
                    Icon(Icons.Filled.Check, null, modifier = Modifier.size(13.dp), tint = Color.White)
                }
            }
        }
        // weight(1f) lets long option text fill the remaining width and wrap onto several lines.
        Text(
            text = text,
            fontSize = 14.sp,
            lineHeight = 21.sp,
            color = stateColor ?: MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f)
        )
    }
}

// Answer input for fill-in-the-blank questions and the explanation
// section shown when explanations are enabled.

@Composable
fun FillBlankInput(
    answer: String,
    correctAnswer: String?,
    isSubmitted: Boolean,
    onAnswerChange: (String) -> Unit
) {
    // Comparison trims both sides and ignores case, e.g. "Paris " against "paris" counts as
    // correct. Before submission isCorrect is always false.
    val isCorrect = isSubmitted && answer.trim().equals(correctAnswer?.trim(), ignoreCase = true)

    // The text field comes first, then a result line that is shown only after submission.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Shows an error state only after submission and only for a wrong answer.
        GlassTextField(
            value = answer,
            onValueChange = { if (!isSubmitted) onAnswerChange(it) },
            placeholder = "请输入答案",
            enabled = !isSubmitted,
            isError = isSubmitted && !isCorrect
        )

        // A correct answer shows "完成！" in green; otherwise the expected answer is shown in red.
        if (isSubmitted) {
            // The expected answer is the correctAnswer string chosen by QuestionContent, which may
            // be a joined list.
            Text(
                text = if (isCorrect) "完成！" else "答案: $correctAnswer",
                color = if (isCorrect) CorrectGreen else WrongRed,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Draws the explanation card only when both the flag is set and the text is non-null; an empty
 * string still produces a card.
 */
@Composable
fun ExplanationSection(
    explanation: String?,
    showExplanation: Boolean
) {
    // Both conditions are checked here, so callers can pass the flag straight through.
    if (showExplanation && explanation != null) {
        // The card holds a gold tag row, a small gap, then the explanation text.
        GlassCard(
            contentPadding = PaddingValues(18.dp)
        ) {
            // A single-item row kept with spacing, so more tags could sit beside the gold one.
            androidx.compose.foundation.layout.Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // isGold is set only for this tag; the header tag in QuestionContent passes true
                // positionally.
                GlassTag(text = "解析", isGold = true)
            }
            // An 8dp gap separates the tag from the text.
            Spacer(modifier = Modifier.height(8.dp))
            // The text uses onSurfaceVariant at 13sp.
            Text(
                text = explanation,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                lineHeight = 21.sp
            )
        }
    }
}

/**
 * Three equal-width buttons; the first two are disabled while the current question is answered.
 * The third button's label and callback depend on isAnswered and isLastQuestion.
 */
@Composable
fun BottomActionBar(
    currentIndex: Int,
    totalQuestions: Int,
    isAnswered: Boolean,
    isCorrect: Boolean,
    isLastQuestion: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onConfirm: () -> Unit,
    onUnderstand: () -> Unit,
    onSubmit: () -> Unit
) {
    // Each button is wrapped in a weighted Box so all three split the width equally.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Previous is allowed only above index 0 and while the question is unanswered.
        Box(modifier = Modifier.weight(1f)) {
            // The Box sets the width and the button fills it.
            GlassSecondaryButton(
                text = "上一条",
                onClick = onPrevious,
                modifier = Modifier.fillMaxWidth(),
                enabled = currentIndex > 0 && !isAnswered
            )
        }
        // Next is allowed only before the last index (totalQuestions - 1) and while unanswered.
        Box(modifier = Modifier.weight(1f)) {
            // The label is "下一条", the same text the third button shows after a correct answer.
            GlassSecondaryButton(
                text = "下一条",
                onClick = onNext,
                modifier = Modifier.fillMaxWidth(),
                enabled = currentIndex < totalQuestions - 1 && !isAnswered
            )
        }
        when {
            // An answered last question shows "完成", which calls onSubmit.
            isAnswered && isLastQuestion -> Box(modifier = Modifier.weight(1f)) {
                // This takes priority over the plain answered case below.
                GlassPrimaryButton(
                    text = "完成",
                    onClick = onSubmit,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // An answered question that is not last calls onUnderstand, with a green "下一条" when
            // correct and "继续" otherwise.
            isAnswered -> Box(modifier = Modifier.weight(1f)) {
                // Only the label and content color change with isCorrect; the callback stays
                // onUnderstand.
                GlassPrimaryButton(
                    text = if (isCorrect) "下一条" else "继续",
                    onClick = onUnderstand,
                    modifier = Modifier.fillMaxWidth(),
                    contentColor = if (isCorrect) CorrectGreen else MaterialTheme.colorScheme.primary
                )
            }
            else -> Box(modifier = Modifier.weight(1f)) {
                // An unanswered question calls onConfirm; on the last question the label changes
                // to "完成并继续".
                GlassPrimaryButton(
                    text = if (isLastQuestion) "完成并继续" else "继续",
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 答案提示横幅
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun AnswerBanner(text: String, color: Color) {
    // 亮/暗主题使用不同透明度的低透明填充
    val isDark = isGlassDark()
    // clip and border use the same 18dp radius, so the tinted fill and the outline match.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(color.copy(alpha = if (isDark) 0.22f else 0.12f))
            .border(1.dp, color.copy(alpha = 0.45f), RoundedCornerShape(18.dp))
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Text uses the full color, and the fill and border use alpha copies of it.
        Text(
            text = text,
            color = color,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// True/False options
// ─────────────────────────────────────────────────────────────────────────────

@androidx.compose.runtime.Composable
fun TrueFalseOptions(
    selectedIndex: Int?,
    correctAnswer: Int?,
    isSubmitted: Boolean,
    onOptionSelect: (Int) -> Unit
) {
    // Two equal tiles side by side, with the labels fixed as "对" at index 0 and "错" at index 1;
    // the question's own options are not used.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The tile order must match the 0/1 mapping that QuestionContent applies to word answers.
        listOf("对", "错").forEachIndexed { index, option ->
            val isSelected = selectedIndex == index
            // Green only once submitted and only for the index that matches correctAnswer.
            val isCorrect = isSubmitted && correctAnswer == index
            // A selected tile is wrong when no correct index is known or it differs, e.g. selected
            // 0 with correctAnswer null gives red.
            val isWrong = isSubmitted && selectedIndex == index && (correctAnswer == null || correctAnswer != index)
            // Wrong is checked before correct and selected, which decides the border and text
            // color.
            val borderColor = when {
                isWrong -> WrongRed
                isCorrect -> CorrectGreen
                isSelected -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }

            // The tinted fill and border are added only for a correct or wrong tile; before
            // submission glassSurface carries the selection look.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(18.dp))
                    .glassSurface(
                        RoundedCornerShape(18.dp),
                        isSelected && !isSubmitted,
                        false
                    )
                    .then(
                        if (isCorrect || isWrong) {
                            // The fill is a 0.14 alpha of the state color under a 1.5dp border in
                            // the full color.
                            Modifier
                                .background(borderColor.copy(alpha = 0.14f), RoundedCornerShape(18.dp))
                                .border(1.5.dp, borderColor, RoundedCornerShape(18.dp))
                        } else {
                            // No extra decoration when neither correct nor wrong.
                            Modifier
                        }
                    )
                    .clickable(enabled = !isSubmitted, onClick = remember(onOptionSelect, index) { { onOptionSelect(index) } })
                    .padding(vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // Selected, correct or wrong tiles take the state color; the others use onSurface.
                Text(
                    text = option,
                    color = when {
                        // This is the color chosen by the priority in borderColor above.
                        isSelected || isCorrect || isWrong -> borderColor
                        else -> MaterialTheme.colorScheme.onSurface
                    },
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * 单选题选项列表
 */
@Composable
fun SingleChoiceOptions(
    options: List<String>,
    selectedIndex: Int?,
    correctAnswer: Int?,
    isSubmitted: Boolean,
    onOptionSelect: (Int) -> Unit
) {
    // Options are stacked vertically with 10dp gaps.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The option's position in the list is the index sent to onOptionSelect and compared with
        // correctAnswer.
        options.forEachIndexed { index, option ->
            val isSelected = selectedIndex == index
            // At most one option is marked correct, the one equal to correctAnswer.
            val isCorrect = isSubmitted && correctAnswer == index
            // A selected option is marked wrong whenever it is not the correct one.
            val isWrong = isSubmitted && isSelected && !isCorrect

            // Taps are ignored once submitted, though the card stays clickable.
            OptionCard(
                text = option,
                isSelected = isSelected,
                isCorrect = isCorrect,
                isWrong = isWrong,
                isSubmitted = isSubmitted,
                onClick = { if (!isSubmitted) onOptionSelect(index) }
            )
        }
    }
}

/**
 * 多选题选项列表
 */
@Composable
fun MultipleChoiceOptions(
    options: List<String>,
    selectedIndices: Set<Int>,
    correctAnswers: List<Int>,
    isSubmitted: Boolean,
    onOptionSelect: (Int) -> Unit
) {
    // Same layout as the single-choice list, with square indicators.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each option index is checked against the selected set and the correct list.
        options.forEachIndexed { index, option ->
            val isSelected = selectedIndices.contains(index)
            // Every correct index is marked green once submitted, whether or not the user selected
            // it.
            val isCorrect = isSubmitted && correctAnswers.contains(index)
            // Only selected options outside the correct list are marked wrong.
            val isWrong = isSubmitted && isSelected && !isCorrect

            // isMultiple switches the indicator to a rounded square.
            OptionCard(
                text = option,
                isSelected = isSelected,
                isCorrect = isCorrect,
                isWrong = isWrong,
                isSubmitted = isSubmitted,
                isMultiple = true,
                onClick = { if (!isSubmitted) onOptionSelect(index) }
            )
        }
    }
}

// Reads the current PracticeState out of a Compose State holder so the screen can use the plain value.
private fun practiceStateValue(state: State<PracticeState>): PracticeState {
    // Reading value inside a composable subscribes the caller to later changes of that state.
    return state.value
}

/**
 * Shared success color for option cards, true/false tiles, the fill-in result, the answer banner
 * and the continue button.
 */
private val CorrectGreen = Color(0xFF2E9E5B)
/**
 * Shared error color for the low-time timer, wrong options and wrong fill-in results.
 */
private val WrongRed = Color(0xFFE05B4C)

// 底栏按钮配色：未选中的浅灰底、提交用的绿色，以及绿色上的浅色文字
private val KolibuiBorder = Color(0xFFE3E6EB)
/**
 * Fill of the submit button; it has the same ARGB value as CorrectGreen.
 */
private val KolibuiGreen = Color(0xFF2E9E5B)
/**
 * Text color on the green submit button, passed as primaryClickFg.
 */
private val KolibuiTextSecondary = Color(0xFFF1F4F2)

/**
 * 矩形切换按钮：选中时填充 selectedColor 并用 primaryClickFg 写字，未选中时为 secondaryClickBg 底色、深灰字；
 * 不可用时整体变淡且不响应点击
 */
@Composable
private fun KolibuiRectangularToggle(
    text: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    width: Dp,
    selectedColor: Color = MaterialTheme.colorScheme.primary,
    primaryClickFg: Color = Color.White,
    secondaryClickBg: Color = KolibuiBorder
) {
    // A disabled toggle fades to 0.4 alpha and clickable(enabled = false) ignores taps; clip comes
    // before background so the fill is rounded.
    Box(
        modifier = Modifier
            .width(width)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) selectedColor else secondaryClickBg)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Selected toggles use primaryClickFg; unselected ones always use dark gray on the
        // secondary background.
        Text(
            text = text,
            color = if (selected) primaryClickFg else Color.DarkGray,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
