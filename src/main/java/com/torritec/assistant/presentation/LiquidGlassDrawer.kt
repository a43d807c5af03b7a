package com.torritec.assistant.presentation

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object LiquidGlassDrawer : (DrawScope) -> Unit {

    override fun invoke(drawBehind: DrawScope) {
        // A zero size would give a zero gradient radius, so nothing is drawn until layout has a
        // real size.
        if (drawBehind.size.width <= 0f || drawBehind.size.height <= 0f) {
            return
        }
        drawBehind.drawRect(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0.0f to Color.White.copy(alpha = 0.12f),
                    0.5f to Color.White.copy(alpha = 0.025f),
                    1.0f to Color.Transparent,
                ),
                center = Offset(
                    x = drawBehind.size.width * 0.2f,
                    y = -drawBehind.size.height * 0.15f,
                ),
                radius = maxOf(drawBehind.size.width, drawBehind.size.height) * 0.9f,
            ),
        )
        // This faint diagonal sheen runs from the top-left corner to 90% of the width at the
        // bottom.
        drawBehind.drawRect(
            brush = Brush.linearGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.05f),
                    Color.Transparent,
                    Color.White.copy(alpha = 0.015f),
                ),
                start = Offset.Zero,
                end = Offset(drawBehind.size.width * 0.9f, drawBehind.size.height),
            ),
        )
    }
}
