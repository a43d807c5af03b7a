/*
 * Builds a full-width rounded dialog card with a tinted shadow, a near-opaque surface fill, a
 * top-down white sheen and a gradient hairline border, then lays out the caller's content in a
 * padded column. The dark flag only changes alpha values, giving light mode lighter shadows and a
 * stronger sheen and border.
 */
package com.torritec.assistant.presentation.components.glass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun GlassDialogSurface(
    shape: RoundedCornerShape,
    dark: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Modifier order matters here. The shadow comes before clip so it falls outside the shape, the
    // fill is drawn before the sheen, and padding comes last so content sits 22dp inside the
    // border.
    val modifier = Modifier
        .fillMaxWidth()
        .shadow(
            elevation = 26.dp,
            shape = shape,
            ambientColor = GlassShadowTint.copy(alpha = if (dark) 0.7f else 0.3f),
            spotColor = GlassShadowTint.copy(alpha = if (dark) 0.6f else 0.26f),
        )
        .clip(shape)
        .background(
            color = MaterialTheme.colorScheme.surface.copy(alpha = if (dark) 0.98f else 0.96f),
            shape = shape,
        )
        .background(
            brush = Brush.verticalGradient(
                colors = listOf(
                    Color.White.copy(alpha = if (dark) 0.10f else 0.42f),
                    Color.Transparent,
                ),
            ),
            shape = shape,
        )
        .border(
            width = 1.dp,
            brush = Brush.verticalGradient(
                colors = listOf(
                    Color.White.copy(alpha = if (dark) 0.30f else 1f),
                    Color.White.copy(alpha = if (dark) 0.05f else 0.18f),
                ),
            ),
            shape = shape,
        )
        .padding(22.dp)

    // Content is placed top-aligned and start-aligned, with the caller's ColumnScope lambda passed
    // straight through.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}
