/*
 * Stateless singleton callback whose invoke ignores the mistakes action entirely.
 */
package com.torritec.assistant.presentation.screens

internal object ProfileScreenMistakesNoOp : () -> Unit { override fun invoke() {} }
