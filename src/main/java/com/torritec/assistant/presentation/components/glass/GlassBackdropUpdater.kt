/*
 * Layout-coordinates callback that copies a node's measured size and its position in the root into
 * a shared GlassBackdropState each time it is invoked.
 */
package com.torritec.assistant.presentation.components.glass

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.toSize

internal class GlassBackdropUpdater(
    private val backdrop: GlassBackdropState,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        backdrop.size = coords.size.toSize()
        backdrop.origin = coords.positionInRoot()
    }
}
