/*
 * Layers two faint white gradients over the whole canvas: a radial highlight centered above the
 * top edge, then a diagonal linear sheen drawn on top of it.
 */
package com.torritec.assistant.presentation

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object LiquidGlassDrawer : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        // A canvas with zero width or height is skipped before any gradient is built from its
        // size.
        if (scope.size.width <= 0f || scope.size.height <= 0f) {
            return
        }
        // The center sits 20% across and 15% of the height above the top; a 400x800 canvas gives
        // center (80, -120) and radius 720, so only the lower part of the glow shows.
        scope.drawRect(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0.0f to Color.White.copy(alpha = 0.12f),
                    0.5f to Color.White.copy(alpha = 0.025f),
                    1.0f to Color.Transparent,
                ),
                center = Offset(
                    x = scope.size.width * 0.2f,
                    y = -scope.size.height * 0.15f,
                ),
                radius = maxOf(scope.size.width, scope.size.height) * 0.9f,
            ),
        )
        // The sheen runs from the top-left corner to 90% of the width at the bottom, fading out
        // midway and then brightening slightly.
        scope.drawRect(
            brush = Brush.linearGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.05f),
                    Color.Transparent,
                    Color.White.copy(alpha = 0.015f),
                ),
                start = Offset.Zero,
                end = Offset(scope.size.width * 0.9f, scope.size.height),
            ),
        )
    }
}
