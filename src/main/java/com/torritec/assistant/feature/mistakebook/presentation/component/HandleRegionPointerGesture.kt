/*
 * Runs one press-to-release gesture over a bitmap-backed region editor. A press near a region
 * corner or inside a region selects that region and rewrites it as the pointer moves. A press on
 * empty space draws a new region and appends it to the list. Hit tests read regionsLive, while
 * edits are written to regions. dragStart and dragCurrent are set only while a new region is being
 * drawn.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeCropRegion

private suspend fun AwaitPointerEventScope.handleRegionPointerGesture(
    regionsLive: State<List<MistakeCropRegion>>,
    bitmap: MutableState<Bitmap?>,
    selectedRegion: MutableState<Int?>,
    regions: MutableState<List<MistakeCropRegion>>,
    dragStart: MutableState<Offset?>,
    dragCurrent: MutableState<Offset?>
) {
    // requireUnconsumed = false lets a press that was already consumed elsewhere still start this
    // gesture.
    val down = awaitFirstDown(requireUnconsumed = false)
    // Without a bitmap there is no layout to test against, so the press is ignored.
    val activeBitmap = bitmap.value ?: return
    val layout = imageLayout(size.width, size.height, activeBitmap)
    val handleRadius = 26.dp.toPx()
    val liveRegions = regionsLive.value

    // Corner handles win over region bodies; the topmost (last) region is tested first.
    val resizeHandle = liveRegions.withIndex().reversed().firstNotNullOfOrNull { (index, region) ->
        val rect = regionRect(region, layout)
        val corner = regionCorners(rect).indexOfFirst { corner ->
            (down.position - corner).getDistance() <= handleRadius
        }
        if (corner >= 0) index to corner else null
    }
    val hitRegion = if (resizeHandle == null) {
        liveRegions.indices.reversed().firstOrNull { index ->
            regionRect(liveRegions[index], layout).contains(down.position.x, down.position.y)
        }
    } else {
        resizeHandle.first
    }
    // Selection follows the hit, and a press on empty space clears it.
    selectedRegion.value = hitRegion ?: if (resizeHandle != null) resizeHandle.first else null

    if (resizeHandle != null || hitRegion != null) {
        val index = resizeHandle?.first ?: hitRegion ?: return
        val initialRegion = liveRegions.getOrNull(index) ?: return
        // -1 marks a press on the region body rather than on a corner.
        val handleIndex = resizeHandle?.second ?: -1
        var totalDrag = Offset.Zero
        while (true) {
            val event = awaitPointerEvent()
            // The gesture ends when the tracked pointer is missing from the event or is no longer
            // pressed.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            val delta = change.position - change.previousPosition
            if (delta != Offset.Zero) {
                totalDrag += delta
                // Each step applies the total drag so far to the starting region, not to the
                // previous result; deltas (3, 0) then (2, 1) give totalDrag (5, 1).
                val nextRegion = adjustRegion(initialRegion, handleIndex, totalDrag, layout)
                // Copies the current list and replaces only this index, so the other entries keep
                // their latest values.
                regions.value = regionsLive.value.toMutableList().also { it[index] = nextRegion }
                change.consume()
            }
        }
    } else {
        // Nothing hit: draw a new region from the press point.
        dragStart.value = toNormalizedPoint(down.position, size.width, size.height, activeBitmap)
        dragCurrent.value = dragStart.value
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            dragCurrent.value = toNormalizedPoint(change.position, size.width, size.height, activeBitmap)
            change.consume()
        }
        val start = dragStart.value
        val current = dragCurrent.value
        if (start != null && current != null) {
            // When normalizedRegion returns null, nothing is added and the selection stays cleared
            // from the press.
            normalizedRegion(start, current)?.let { newRegion ->
                regions.value = regionsLive.value + newRegion
                selectedRegion.value = regions.value.lastIndex
            }
        }
        // Both are reset on every exit from the drawing loop, including when the pointer
        // disappears.
        dragStart.value = null
        dragCurrent.value = null
    }
}
