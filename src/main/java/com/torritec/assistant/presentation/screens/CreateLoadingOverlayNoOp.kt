package com.torritec.assistant.presentation.screens

/**
 * Private singleton no-op, visible only inside this file.
 */
private object CreateLoadingOverlayNoOp : () -> Unit {
    override fun invoke() = Unit
}
