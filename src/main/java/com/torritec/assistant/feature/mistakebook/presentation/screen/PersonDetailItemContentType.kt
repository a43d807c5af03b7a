/*
 * Turns a per-mistake content-type function into an index-based one by looking up items by
 * position.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake

private class PersonDetailItemContentType(
    private val contentType: (Mistake) -> Any?,
    private val items: List<Mistake>
) : (Int) -> Any? {
    override fun invoke(it: Int) = contentType(items[it])
}
