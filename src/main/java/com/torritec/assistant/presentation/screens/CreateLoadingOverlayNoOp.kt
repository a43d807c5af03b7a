package com.torritec.assistant.presentation.screens

/**
 * Singleton no-op, the default dismiss callback of CreateLoadingOverlay.
 */
internal object CreateLoadingOverlayNoOp : () -> Unit {
    override fun invoke() = Unit
}
