/*
 * A shared no-op function object that can be passed wherever a () -> Unit callback is expected.
 */
package com.torritec.assistant.presentation

/**
 * 空的对话框操作
 */
object EmptyDialogAction : () -> Unit {
    override fun invoke() {
        // 空操作
    }
}
