package com.torritec.assistant.presentation.screens

/** 第二道默认空回调。 */
internal object CreateScreenSecondNoOp : () -> Unit {
    /**
     * A separate object from CreateScreenNoOp, so the two defaults compare unequal.
     */
    override fun invoke() = Unit
}
