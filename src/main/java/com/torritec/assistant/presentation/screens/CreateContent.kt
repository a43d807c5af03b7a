/*
 * Lays out the paper-creation form as a scrolling column and reports edits through its callbacks,
 * keeping no state of its own. The selectedTab in CreateScreenState decides whether the
 * reference-material field appears, with 1 meaning the material tab. That field caps its text
 * before passing it on.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.presentation.components.glass.GlassChip
import com.torritec.assistant.presentation.components.glass.GlassSectionHeader
import com.torritec.assistant.presentation.components.glass.GlassTextField

/** 参考资料最多 1000 字符，超出部分截去并通过 onContentCapped 提示。 */
private const val MAX_MATERIAL_LENGTH = 1000

/**
 * 创建页表单：主题、参考资料（仅资料 Tab）、难度、题量与类别。
 */
@Composable
fun CreateContent(
    state: CreateScreenState,
    onTopicChange: (String) -> Unit,
    onMaterialContentChange: (String) -> Unit,
    onDifficultyChange: (Difficulty) -> Unit,
    onQuestionCountChange: (Int) -> Unit,
    onCategoryChange: (String) -> Unit,
    onContentCapped: () -> Unit = CreateContentNoOp
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The header's subtitle follows the tab, so the hint under 试卷主题 matches the generation
        // mode.
        GlassSectionHeader("试卷主题", if (state.selectedTab == 1) "根据参考资料出题" else "AI 围绕主题出题")
        GlassTextField(value = state.topic, onValueChange = onTopicChange, placeholder = "例如：长江流域地理", leadingIcon = Icons.Default.Edit)
        if (state.selectedTab == 1) {
            // The text is cut to 1000 characters before it is reported, and onContentCapped fires
            // only when the raw input was longer: pasting 1200 characters stores the first 1000
            // and fires once, while exactly 1000 passes silently.
            GlassTextField(
                value = state.materialContent,
                onValueChange = {
                    onMaterialContentChange(it.take(MAX_MATERIAL_LENGTH))
                    if (it.length > MAX_MATERIAL_LENGTH) onContentCapped()
                },
                placeholder = "粘贴参考资料（最多1000字）",
                leadingIcon = Icons.Default.Description
            )
        }
        GlassTextField(value = state.category, onValueChange = onCategoryChange, placeholder = "类别，例如：地理", leadingIcon = Icons.Default.Category)
        GlassSectionHeader("难度")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A difficulty chip is selected only when state.difficulty equals its value, and
            // tapping it reports that value.
            listOf(Difficulty.EASY to "简单", Difficulty.MEDIUM to "中等", Difficulty.HARD to "困难").forEach { (difficulty, label) ->
                GlassChip(label, state.difficulty == difficulty, { onDifficultyChange(difficulty) }, Modifier.weight(1f))
            }
        }
        GlassSectionHeader("题目数量")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only 10, 20 and 30 are offered, so a questionCount outside these leaves no chip
            // selected.
            listOf(10, 20, 30).forEach { count ->
                GlassChip("${count}题", state.questionCount == count, { onQuestionCountChange(count) }, Modifier.weight(1f))
            }
        }
    }
}
