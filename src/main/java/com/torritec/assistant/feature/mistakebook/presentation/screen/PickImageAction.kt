/*
 * Forwards each invocation unchanged to the supplied onPickImage callback.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

internal class PickImageAction(private val onPickImage: () -> Unit) : () -> Unit {
    override fun invoke() {
        onPickImage()
    }
}
