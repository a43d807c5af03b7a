/*
 * Starts a stroke on press: makes the displayed bitmap the working bitmap shared with the drag and
 * commit handlers, stamps a white dot at the touch in bitmap pixels, and records that point as the
 * stroke's start.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

private class PressDotHandler(
    private val working: Ref.ObjectRef<Bitmap?>,
    private val pointerScope: PointerInputScope,
    private val previous: Ref.ObjectRef<Offset?>,
    private val bitmapState: MutableState<Bitmap?>,
    private val revisionState: MutableIntState
) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        val currentBitmap = bitmapState.value ?: return
        // Stored before mapping, so the working bitmap is set even when the touch maps to null.
        working.element = currentBitmap
        val imagePoint = toImagePoint(
            touchPoint = position,
            canvasWidth = pointerScope.size.width,
            canvasHeight = pointerScope.size.height,
            bitmap = currentBitmap
        ) ?: return

        // 22 screen pixels converted into bitmap pixels
        val brushRadius = 22f / imageScale(
            canvasWidth = pointerScope.size.width,
            canvasHeight = pointerScope.size.height,
            bitmap = currentBitmap
        )
        Canvas(currentBitmap).drawCircle(
            imagePoint.x,
            imagePoint.y,
            brushRadius,
            whitePaint()
        )
        previous.element = imagePoint
        // The bitmap is drawn on in place, so this counter is what signals the change.
        revisionState.value += 1
    }
}
