/*
 * A single stateless instance whose invoke does nothing and returns Unit.
 */
package com.torritec.assistant.presentation.screens

/**
 * CreateContent 回调默认空实现。
 */
internal object CreateContentNoOp : () -> Unit {
    override fun invoke() = Unit
}
