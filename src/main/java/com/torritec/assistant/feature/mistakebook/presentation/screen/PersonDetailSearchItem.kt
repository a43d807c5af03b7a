/*
 * Renders the search field list item, bound both ways to a keyword state that the caller owns.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torritec.assistant.presentation.components.glass.GlassTextField

private class PersonDetailSearchItem(
    private val keyword: MutableState<String>
) {
    @Composable
    operator fun invoke(it: LazyItemScope) {
        val value = keyword.value
        // Each edit is written back to keyword, and reading keyword above makes this item
        // recompose with the new text.
        GlassTextField(value = value, onValueChange = { keyword.value = it }, label = "搜索题干或知识点", leadingIcon = Icons.Default.Search)
    }
}
