/*
 * Renders a row that picks the review status used to filter the mistakes, and stores the pick in a
 * state the caller owns.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeChoiceRow

private class PersonDetailStatusItem(
    private val status: MutableState<String>
) {
    @Composable
    operator fun invoke(it: LazyItemScope) {
        // Each pair is a status key and its label: all, pending review and mastered.
        val options = listOf("all" to "全部", "pending" to "待复习", "mastered" to "已掌握")
        val value = status.value
        MistakeChoiceRow(options = options, selected = value, onSelected = { status.value = it })
    }
}
