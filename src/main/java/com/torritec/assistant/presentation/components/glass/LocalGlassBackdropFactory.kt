/*
 * Supplies a new, independent GlassBackdropState on every call.
 */
package com.torritec.assistant.presentation.components.glass

internal object LocalGlassBackdropFactory : () -> GlassBackdropState {
    override fun invoke(): GlassBackdropState = GlassBackdropState()
}
