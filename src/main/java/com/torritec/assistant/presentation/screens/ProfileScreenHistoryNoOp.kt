/*
 * Parameterless callback that does nothing when the history entry is triggered.
 */
package com.torritec.assistant.presentation.screens

internal object ProfileScreenHistoryNoOp : () -> Unit { override fun invoke() {} }
