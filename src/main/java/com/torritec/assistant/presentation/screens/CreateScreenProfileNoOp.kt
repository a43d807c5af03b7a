/*
 * A single stateless instance whose invoke does nothing and returns Unit.
 */
package com.torritec.assistant.presentation.screens

/** 默认空回调。 */
internal object CreateScreenProfileNoOp : () -> Unit {
    override fun invoke() = Unit
}
