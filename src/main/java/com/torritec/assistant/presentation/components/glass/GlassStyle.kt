package com.torritec.assistant.presentation.components.glass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

/** Tint of every glass shadow. */
internal val GlassShadowTint = Color(0xFF1C2A4A)

/** The backdrop that GlassBackground draws; outside one, a fresh empty state. */
internal val LocalGlassBackdrop = staticCompositionLocalOf(LocalGlassBackdropFactory)

/** True when the current color scheme is a dark one. */
@Composable
fun isGlassDark(): Boolean = MaterialTheme.colorScheme.background.luminance() < 0.5f

/**
 * Soft background gradient with one accent glow in the upper right, drawn at [size] from the
 * scope's origin.
 */
internal fun DrawScope.drawGlassBackdrop(dark: Boolean, accent: Color, size: Size) {
    if (size.minDimension <= 0f) return
    val base = if (dark) listOf(Color(0xFF0E1320), Color(0xFF161D30)) else listOf(Color(0xFFF3F6FB), Color(0xFFE3EAF7))
    drawRect(brush = Brush.verticalGradient(base, endY = size.height), size = size)
    val center = Offset(size.width * 0.85f, size.height * 0.1f)
    val radius = size.maxDimension * 0.6f
    drawCircle(
        brush = Brush.radialGradient(
            listOf(accent.copy(alpha = if (dark) 0.22f else 0.16f), Color.Transparent), center, radius,
        ),
        radius = radius,
        center = center,
    )
}

/** Full-screen glass backdrop that the glass surfaces inside it show through. */
@Composable
fun GlassBackground(content: @Composable () -> Unit) {
    val dark = isGlassDark()
    val accent = MaterialTheme.colorScheme.primary
    val backdrop = remember { LocalGlassBackdropFactory() }
    val drawer = remember(dark, accent) { GlassBackdropDrawer(dark, accent) }
    CompositionLocalProvider(LocalGlassBackdrop provides backdrop) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned(remember(backdrop) { GlassBackdropUpdater(backdrop) })
                .drawBehind(drawer),
        ) { content() }
    }
}

/**
 * Translucent rounded surface: it redraws the part of the backdrop that lies under it, then a
 * light frost, a thin border and, unless turned off, a shadow. [highlighted] tints it with the
 * accent colour; [elevated] deepens the shadow. [shadow] and [showShadow] are the same switch.
 */
fun Modifier.glassSurface(
    shape: Shape,
    highlighted: Boolean = false,
    shadow: Boolean = true,
    showShadow: Boolean = shadow,
    elevated: Boolean = false,
): Modifier = composed {
    val dark = isGlassDark()
    val accent = MaterialTheme.colorScheme.primary
    val surface = MaterialTheme.colorScheme.surface
    val backdrop = LocalGlassBackdrop.current
    val self = remember { GlassBackdropState() }
    val shadowAlpha = if (dark) 0.5f else 0.18f
    this
        .onGloballyPositioned(remember(self) { GlassBackdropUpdater(self) })
        .shadow(
            elevation = if (!showShadow) 0.dp else if (elevated) 18.dp else 8.dp,
            shape = shape,
            ambientColor = GlassShadowTint.copy(alpha = shadowAlpha),
            spotColor = GlassShadowTint.copy(alpha = shadowAlpha),
        )
        .clip(shape)
        .drawBehind {
            val offset = backdrop.origin - self.origin
            translate(offset.x, offset.y) { drawGlassBackdrop(dark, accent, backdrop.size) }
        }
        .background(surface.copy(alpha = if (dark) 0.55f else 0.62f))
        .background(if (highlighted) accent.copy(alpha = 0.16f) else Color.Transparent)
        .border(
            width = 1.dp,
            color = if (highlighted) accent.copy(alpha = 0.6f) else Color.White.copy(alpha = if (dark) 0.16f else 0.7f),
            shape = shape,
        )
}

/** Shine band for a filled button: it sweeps across while the button is pressed. */
@Composable
internal fun rememberGlassShine(interactionSource: MutableInteractionSource, enabled: Boolean): (DrawScope) -> Unit {
    val pressed by interactionSource.collectIsPressedAsState()
    val shine = animateFloatAsState(if (pressed) 1.3f else -0.3f, tween(450), label = "glassShine")
    return remember(enabled, shine) { GlassButtonShineDrawer(enabled, shine) }
}
