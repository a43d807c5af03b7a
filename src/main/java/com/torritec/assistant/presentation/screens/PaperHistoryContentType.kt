/*
 * Turns a per-entry content-type function into the index-based form LazyColumn expects, by looking
 * up each index's entry.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.PaperHistory

/**
 * LazyColumn 内容类型
 */
class PaperHistoryContentType(
    private val contentType: (PaperHistory) -> Any?,
    private val items: List<PaperHistory>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
