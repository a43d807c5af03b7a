package com.torritec.assistant.feature.mistakebook.presentation.screen

// Default content type for list items: none.
internal object ItemsDefaultContentType : (Any) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any): Nothing? = null
}
