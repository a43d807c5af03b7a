/*
 * Adapts the glass backdrop painting into a reusable draw lambda that applies its fixed dark flag
 * and accent to the current canvas size.
 */
package com.torritec.assistant.presentation.components.glass

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class GlassBackdropDrawer(
    private val dark: Boolean,
    private val accent: Color,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        scope.drawGlassBackdrop(dark, accent, scope.size)
    }
}
