/*
 * Shows the create-screen form, feeding it the current state and passing every field edit straight
 * to the view model's handlers.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 持有 viewModel/scope/snackbar，组合 CreateContent；内容被截断时弹出 Snackbar 提示。 */
internal class CreateScreenColumnContent(
    private val viewModel: CreateScreenViewModel,
    private val stateDelegate: State<CreateScreenState>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Reading stateDelegate.value during composition subscribes this content to that state, so
        // the form recomposes on each new value.
        CreateContent(
            state = stateDelegate.value,
            onTopicChange = viewModel::onTopicChange,
            onMaterialContentChange = viewModel::onMaterialContentChange,
            onDifficultyChange = viewModel::onDifficultyChange,
            onQuestionCountChange = viewModel::onQuestionCountChange,
            onCategoryChange = viewModel::onCategoryChange,
            onContentCapped = {
                scope.launch {
                    // showSnackbar suspends, so it runs in a coroutine launched in the given scope
                    // rather than inside the callback.
                    snackbarHostState.showSnackbar("最多输入1000字符，已为您截取前1000字")
                }
            }
        )
    }
}
