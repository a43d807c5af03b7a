/*
 * Builds the practice screen's bottom action bar inside a row, reading the current index and
 * answer status from the observed state and the question count from the paper. Each button
 * callback is a small action object bound to the view model, and the understand and submit actions
 * also get onFinish so they can hand their result string onward.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.presentation.viewmodel.PracticeState
import com.torritec.assistant.presentation.viewmodel.PracticeViewModel

internal class PracticeBottomBarContent(
    private val paper: Paper,
    private val state: State<PracticeState>,
    private val viewModel: PracticeViewModel,
    private val onFinish: (String) -> Unit,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Modifier.weight is only reachable inside RowScope, hence the with block; weight 1 fills
        // the row's spare width.
        Box(modifier = with(rowScope) { Modifier.weight(1f) }) {
            BottomActionBar(
                currentIndex = state.value.currentQuestionIndex,
                totalQuestions = paper.questions.size,
                isAnswered = state.value.isCurrentQuestionAnswered,
                isCorrect = state.value.isCurrentQuestionCorrect,
                isLastQuestion = state.value.currentQuestionIndex == paper.questions.size - 1,
                onPrevious = PreviousQuestionAction(viewModel),
                onNext = NextQuestionAction(viewModel),
                onConfirm = ConfirmAnswerAction(viewModel),
                onUnderstand = UnderstandAndNextAction(viewModel, onFinish),
                onSubmit = SubmitAnswersAction(viewModel, onFinish),
            )
        }
    }
}
