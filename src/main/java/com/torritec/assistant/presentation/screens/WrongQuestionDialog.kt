/*
 * A dialog form of the wrong-question list for one PaperHistory. It shows a title with the wrong
 * count, a height-capped lazy list filled by WrongQuestionsLazyList, and a single close button.
 * The same onDismiss handles both the dialog's own dismissal and the close button.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle

/** 错题 Dialog：一次记录中答错的题目、你的答案和正确答案 */
@Composable
fun WrongQuestionDialog(
    history: PaperHistory,
    onDismiss: () -> Unit
) {
    GlassDialog(onDismiss = onDismiss) {
        // Three wrong questions give the title "错题 (3题)"; an empty list gives "错题 (0题)" over an
        // empty list.
        GlassDialogTitle(title = "错题 (${history.wrongQuestions.size}题)")
        Spacer(modifier = Modifier.height(14.dp))
        // Capped like the question list, so a long list scrolls inside the dialog.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().heightIn(max = 440.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = WrongQuestionsLazyList(history)
        )
        Spacer(modifier = Modifier.height(18.dp))
        // The only action is the close button, wired to the same onDismiss that GlassDialog
        // receives.
        GlassDialogActions(primaryText = "关闭", onPrimaryClick = onDismiss)
    }
}
