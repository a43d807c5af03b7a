package com.torritec.assistant.presentation

import kotlin.jvm.internal.Lambda

/**
 * No-op dismiss, so the vivo guide stays until its own content changes the state.
 */
internal object VivoGuideDialogDismiss : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {}
}
