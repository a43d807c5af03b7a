package com.torritec.assistant.presentation.screens

/** 第二道默认空回调。 */
internal object CreateScreenInviteNoOp : () -> Unit {
    /**
     * A separate object from CreateScreenProfileNoOp, so the two defaults compare unequal.
     */
    override fun invoke() = Unit
}
