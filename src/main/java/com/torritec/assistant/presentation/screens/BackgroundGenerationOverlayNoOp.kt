/*
 * A shared stateless callback whose invoke does nothing and returns Unit.
 */
package com.torritec.assistant.presentation.screens

internal object BackgroundGenerationOverlayNoOp : () -> Unit {
    override fun invoke() = Unit
}
