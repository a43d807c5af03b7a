/*
 * Extends a stroke on each drag event by drawing a white segment from the last recorded point to
 * the touch, then storing the touch as the new last point. It shares the working bitmap and last
 * point with the press and commit handlers, so a press must set the working bitmap first.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

private class DragStrokeHandler(
    private val working: Ref.ObjectRef<Bitmap?>,
    private val pointerScope: PointerInputScope,
    private val previous: Ref.ObjectRef<Offset?>,
    private val revisionState: MutableIntState
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Drags before any press set the working bitmap are ignored.
        val currentSnapshot = working.element ?: return
        val imagePoint = toImagePoint(
            touchPoint = change.position,
            canvasWidth = pointerScope.size.width,
            canvasHeight = pointerScope.size.height,
            bitmap = currentSnapshot
        ) ?: return

        val previousPoint = previous.element
        if (previousPoint != null) {
            // 22 screen pixels in bitmap pixels; at a scale of 2 that is 11, so 22 goes to
            // whitePaint.
            val brushRadius = 22f / imageScale(
                canvasWidth = pointerScope.size.width,
                canvasHeight = pointerScope.size.height,
                bitmap = currentSnapshot
            )
            Canvas(currentSnapshot).drawLine(
                previousPoint.x,
                previousPoint.y,
                imagePoint.x,
                imagePoint.y,
                whitePaint(brushRadius * 2f)
            )
        }

        previous.element = imagePoint
        revisionState.value += 1
    }
}
