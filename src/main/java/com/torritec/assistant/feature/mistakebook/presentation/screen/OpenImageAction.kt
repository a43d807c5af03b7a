/*
 * Binds a fixed image index to onOpenImage, so invoking it opens that image.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

internal class OpenImageAction(
    private val onOpenImage: (Int) -> Unit,
    private val imageIndex: Int
) : () -> Unit {
    override fun invoke() {
        onOpenImage(imageIndex)
    }
}
