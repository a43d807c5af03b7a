/*
 * Appends a list of images, in their given order, after a Mistake's existing images; an empty list
 * keeps the same images.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage

internal class MistakeEditorImportImages(
    private val added: List<MistakeImage>
) : (Mistake) -> Mistake {
    override fun invoke(current: Mistake): Mistake = current.copy(images = current.images + added)
}
