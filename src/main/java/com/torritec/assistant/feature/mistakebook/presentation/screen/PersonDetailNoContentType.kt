/*
 * Gives every mistake a null content type, so all items share one reuse pool.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake

// Default content type for list items: none.
private object PersonDetailNoContentType : (Mistake) -> Any? {
    override operator fun invoke(it: Mistake): Any? = null
}
