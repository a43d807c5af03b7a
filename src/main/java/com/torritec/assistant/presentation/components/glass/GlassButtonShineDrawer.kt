/*
 * Paints a diagonal white highlight band over a button, placed by an animated fraction of its
 * width that is read from State at draw time.
 */
package com.torritec.assistant.presentation.components.glass

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class GlassButtonShineDrawer(
    private val enabled: Boolean,
    private val shine: State<Float>,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Disabled buttons get no highlight.
        if (!enabled) return
        // Diagonal highlight band centred on the animated shine position.
        val shineWidth = scope.size.width * 0.42f
        // The band is centred on shine × width. For example, width 100 and shine 0.5 give
        // shineWidth 42 and x 29, so the band spans 29 to 71.
        val x = shine.value * scope.size.width - shineWidth * 0.5f
        val brush = Brush.linearGradient(
            colors = listOf(
                Color.Transparent,
                Color.White.copy(alpha = 0.22f),
                Color.Transparent,
            ),
            start = Offset(x = x, y = 0f),
            end = Offset(x = x + shineWidth, y = scope.size.height),
        )
        scope.drawRect(brush = brush)
    }
}
