/*
 * Settings callback singleton whose invoke has no effect at all.
 */
package com.torritec.assistant.presentation.screens

internal object ProfileScreenSettingsNoOp : () -> Unit { override fun invoke() {} }
