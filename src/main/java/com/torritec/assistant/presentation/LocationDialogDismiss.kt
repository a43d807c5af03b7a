package com.torritec.assistant.presentation

import kotlin.jvm.internal.Lambda

/**
 * No-op dismiss, so back or an outside tap leaves the location dialog showing.
 */
internal object LocationDialogDismiss : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {}
}
