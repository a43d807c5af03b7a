/*
 * Returns a copy of a Mistake without the image at one position; an index outside the list leaves
 * the images as they were.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage

internal class MistakeEditorDeleteImage(
    private val imageIndex: Int
) : (Mistake) -> Mistake {
    override fun invoke(current: Mistake): Mistake =
        current.copy(images = current.images.filterIndexed { index, _ -> index != imageIndex })
}
