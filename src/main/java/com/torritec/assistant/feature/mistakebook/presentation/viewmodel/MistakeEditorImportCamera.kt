/*
 * Adds one image after a Mistake's existing images through copy, so every other field of the
 * result matches the input.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage

internal class MistakeEditorImportCamera(
    private val image: MistakeImage
) : (Mistake) -> Mistake {
    override fun invoke(current: Mistake): Mistake = current.copy(images = current.images + image)
}
