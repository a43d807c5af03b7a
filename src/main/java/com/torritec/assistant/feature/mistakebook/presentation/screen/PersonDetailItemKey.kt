/*
 * Turns a per-mistake key function into an index-based one. An index outside items throws.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake

private class PersonDetailItemKey(
    private val key: (Mistake) -> String,
    private val items: List<Mistake>
) : (Int) -> String {
    override fun invoke(it: Int) = key(items[it])
}
