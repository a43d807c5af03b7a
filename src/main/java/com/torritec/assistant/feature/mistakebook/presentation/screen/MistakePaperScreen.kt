/*
 * Builds the print-paper screen, which lets the user pick questions and export them as a printable
 * paper. It observes the view model's UI state with lifecycle awareness and lays out a scrollable
 * list inside the shared scaffold. A busy overlay is drawn on top while work or loading is in
 * progress. The bottom button starts the view model's export of the selection, and the scaffold
 * and the message handler share one snackbar host. The two internal helpers give sections a titled
 * card and give fields a small muted label.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassButton
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeBusyOverlay
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeMessageHandler
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeScaffold
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

@Composable
fun MistakePaperScreen(
    onBack: () -> Unit,
    model: MistakePaperViewModel = hiltViewModel()
) {
    // The State holder is kept so it can be passed whole to the list content, while the delegated
    // value below is what this function itself reads.
    val uiStateHolder = model.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder
    // remember keeps one host across recompositions, so the handler's messages appear in the same
    // host the scaffold displays.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    MistakeMessageHandler(model.messages, snackbarHostState)

    MistakeScaffold(
        title = "打印组卷",
        subtitle = "选择题目生成可打印试卷",
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        bottomBar = {
            GlassButton(
                onClick = model::exportSelected,
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isBusy && uiState.selectedIds.isNotEmpty()
            ) {
                // A non-empty selection is printed; the button is disabled without one.
                Text(
                    text = when {
                        // The label is rebuilt from the selection size on each recomposition, so
                        // three selected ids put the count 3 in the text.
                        uiState.selectedIds.isNotEmpty() -> "打印已选 ${uiState.selectedIds.size} 题"
                        else -> "打印当前全部结果"
                    }
                )
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The call returns an extension on the list scope, which is applied at once to
                // this LazyColumn's receiver to emit the items.
                MistakePaperListContent(model, uiStateHolder, context)(this)
            }
            // Busy wins over loading: with both flags set the busy text shows, with only loading
            // the fixed reading message shows, and with neither no overlay is drawn. Being emitted
            // after the list inside the Box, the overlay sits above it.
            if (uiState.isBusy || uiState.isLoading) MistakeBusyOverlay(message = if (uiState.isBusy) uiState.busyText else "正在读取错题")
        }
    }
}

/**
 * The caller's content runs in the card's column scope, below the bold title and a 12 dp gap.
 */
@Composable
internal fun MistakeSectionContent(title: String, content: @Composable ColumnScope.() -> Unit) {
    GlassCard(
        shape = RoundedCornerShape(24.dp),
        contentPadding = PaddingValues(18.dp)
    ) {
        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/**
 * Muted variant color and 6 dp of bottom padding set the label apart from the field that follows
 * it.
 */
@Composable
internal fun FieldLabel(text: String) {
    Text(text, modifier = Modifier.padding(bottom = 6.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
