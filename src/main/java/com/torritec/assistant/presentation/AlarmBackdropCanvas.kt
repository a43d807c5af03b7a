/*
 * Paints three soft radial glows, each fading from a translucent color to transparent, placed at
 * fractions of the canvas width and height and sized from its shorter side.
 */
package com.torritec.assistant.presentation

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object AlarmBackdropCanvas : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        // The base radius is 82% of the shorter side; a 1000x2000 canvas gives 820, so the three
        // glows get radii 820, 779 and 574.
        val base = scope.size.minDimension * 0.82f
        glow(scope, AlarmAccent.copy(alpha = 0.3f), 0.9f, 0.02f, base)
        glow(scope, Color(0xFF3E7BFA).copy(alpha = 0.22f), 0.02f, 0.55f, base * 0.95f)
        glow(scope, Color(0xFF38D6C4).copy(alpha = 0.14f), 0.75f, 0.98f, base * 0.7f)
    }

    private fun glow(scope: DrawScope, color: Color, normalizedX: Float, normalizedY: Float, radius: Float) {
        val center = Offset(scope.size.width * normalizedX, scope.size.height * normalizedY)
        scope.drawCircle(
            brush = Brush.radialGradient(listOf(color, Color.Transparent), center, radius),
            radius = radius,
            center = center,
        )
    }
}
